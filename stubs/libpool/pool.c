/* Stand-in for the native library "pool" that Homepage loads with System.loadLibrary: the app
   calls none of its functions, so this library is empty. */
