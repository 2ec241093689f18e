/*
 * Static helpers for local files: creating, copying, deleting, sizing and unzipping. Most of them
 * rest on three shared pieces. getParentPath splits a path on "/", pathExists checks for anything
 * at a path, and deleteRecursive clears a file or a whole directory tree, which createFile and
 * ensureDirectory use to clear whatever is in the way. Failures are mostly printed or logged and
 * reported through return values, while unzip throws instead.
 */
package com.ixrevia.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
	public static File createFile(String filePath) {
		File file = null;
		if (!isEmpty(filePath)) {
			file = new File(filePath);
			// Anything already at the path, including a directory tree, is removed so the new file
			// starts empty.
			if (pathExists(filePath)) deleteRecursive(file);
			String parentDir = getParentPath(filePath);
			File pdir = new File(parentDir);
			// A non-directory at the parent path is removed so that mkdirs can create the
			// directory there; a missing parent is left alone, since deleteRecursive returns
			// early.
			if (!pdir.isDirectory()) deleteRecursive(pdir);
			if (!pathExists(parentDir)) pdir.mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				file = null;
			}
		}
		return file;
	}
	
	/**
	 * Returns true when nothing is left at the path: it did not exist, or every deletion succeeded.
	 */
	public static boolean deleteRecursive(File file) {
	    boolean rtn = true;
	    if (isExistingFile(file)) {
	    	if (!file.isFile()) {
                File files[] = file.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                	// rtn starts true and is AND-ed, so one failed deletion makes it false.
                	rtn &= FileUtils.deleteRecursive(files[i]);
                }
                // Children are removed first because File.delete fails on a non-empty directory.
                rtn &= file.delete();
            } else {
            	rtn = file.delete();
            }
	    }
	    return rtn;
	}
	
	public static boolean copyFile(String srcPath, String dstPath) {
		boolean isSuccess = false;
		if (isEmpty(srcPath) || isEmpty(dstPath)) {
			Logger.error("FileUtil", "invalid paths!");
			return isSuccess;
		}
		Logger.debug("FileUtil", "srcPath " + srcPath);
		Logger.debug("FileUtil", "dstPath " + dstPath);
		// Equal paths count as success without copying, because the destination is deleted before
		// the copy starts.
		if (srcPath.equals(dstPath)) {
			Logger.error("FileUtil", "source path equals destination path!");
			return true;
		}
		File srcFile = new File(srcPath);
		if (!srcFile.exists()) {
			Logger.error("FileUtil", "source " + srcPath + " file not exist!");
			return isSuccess;
		}
		if (srcFile.isDirectory()) {
			Logger.error("FileUtil", "can't copy a directory!");
			return isSuccess;
		}
		String parentDir = getParentPath(dstPath);
		File pdir = new File(parentDir);
		if (!pdir.exists()) pdir.mkdirs();
		File dstFile = new File(dstPath);
		// An existing destination is deleted first, and the FileOutputStream below creates it
		// anew.
		if (dstFile.exists()) {
			dstFile.delete();
			dstFile = new File(dstPath);
		}
		int byteread = 0;
		FileInputStream is = null;
		FileOutputStream fos = null;
		try {
			is = new FileInputStream(srcFile);
			fos = new FileOutputStream(dstFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.error("FileUtil", "file not found!");
			// Only the input can be open here: a failure to open it leaves both streams null, and
			// a failure to open the output leaves the input open.
			try {
				if (is != null) is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return isSuccess;
		}
		try {
			byte[] temp = new byte[10240];
			while ((byteread = is.read(temp)) != -1) fos.write(temp, 0, byteread);
		    fos.flush();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return isSuccess;
	}
	
	public static File ensureDirectory(String path) {
		File rtn = new File(path);
		// A file at the path is deleted so a directory can take its place; the same File is
		// returned whether or not mkdirs succeeds.
		if (pathExists(path) && !rtn.isDirectory()) {
			deleteRecursive(rtn);
		}
		rtn.mkdirs();
		return rtn;
	}
	
	public static boolean isExistingFile(File file) {
        return (file == null) ? false : file.exists();
    }
	
	/**
	 * Extracts every entry under unzipDir and returns true, or throws IOException on read, write
	 * or path errors.
	 */
	public static boolean unzip(String srcZip, String unzipDir) throws IOException {
		File unzipTo = new File(unzipDir);
		// mkdir makes only the last level, so the parent of unzipDir must already exist.
		if (!unzipTo.exists()) unzipTo.mkdir();
		String basePath = new File(unzipDir + File.separator).getCanonicalPath();
		ZipInputStream in = new ZipInputStream(new FileInputStream(srcZip));
		ZipEntry entry = in.getNextEntry();
		while (entry != null) {
			String outPath = unzipDir + File.separator + entry.getName();
			// An entry whose name resolves outside the target, such as "../x", stops the whole
			// extraction with an exception.
			if (!isInsideDir(basePath, outPath)) {
				in.close();
				throw new IOException("zip entry outside of target directory: " + entry.getName());
			}
			if (!entry.isDirectory()) {
				// Missing parent directories are made, for archives that hold no directory entries.
				new File(outPath).getParentFile().mkdirs();
				BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(outPath));
				byte[] buffer = new byte[4096];
				int len = 0;
				while ((len = in.read(buffer)) != -1) fos.write(buffer, 0, len);
				fos.close();
			} else {
				File dir = new File(outPath);
				// mkdir creates one level only, so a deeper directory entry relies on its parents
				// coming earlier in the archive or being made by the file branch's mkdirs.
				dir.mkdir();
			}
			in.closeEntry();
			entry = in.getNextEntry();
		}
		in.close();
		return true;
    }
	
	private static boolean isInsideDir(String basePath, String path) throws IOException {
		String target = new File(path).getCanonicalPath();
		// The trailing separator stops a sibling that shares the prefix: with base "/data/out",
		// "/data/out2/x" fails and "/data/out/x" passes. The equals test lets an entry that
		// resolves to the base itself, such as "./", pass.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return target.equals(basePath) || target.startsWith(prefix);
	}
	
	public static long calculateSize(File file) {
		// -1 marks a null or missing file, and a directory whose listing fails counts as 0.
		long rtn = -1;
		if (isExistingFile(file)) {
			rtn = 0;
			if (file.isFile()) {
				rtn = file.length();
			} else {
				File[] files = file.listFiles();
				if (files != null) {
					for (File subFile : files) {
						rtn += calculateSize(subFile);
					}
				}
			}			
		}
		return rtn;
	}
	
	public static boolean deleteFile(String path) {
		if (path.length() == 0) return false;
	    File file = new File(path);
	    return deleteRecursive(file);
	}
	
	/**
	 * path must be non-null, and an empty one returns false before any File is made.
	 */
	public static boolean pathExists(String path) {
		if (path.length() == 0) return false;
		File file = new File(path);
		return file.exists();
	}
	
	public static long sizeOf(String filePath) {
		long rtn = 0;
		// Null gives 0, while a missing file gives -1 from calculateSize.
		if (filePath == null) return rtn;
		File file = new File(filePath);
		rtn = calculateSize(file);
		return rtn;
	}
	
	public static boolean isEmpty(String path) {	
		return (path == null) || (path.length() == 0);
	}
	
	/**
	 * Strips trailing slashes and returns the text before the last "/", or "/" when nothing would
	 * remain: "/a/b/c.txt" gives "/a/b", "/a/b/" gives "/a", "/a" and "///" give "/", and a name
	 * with no slash gives "/".
	 */
	public static String getParentPath(String path) {
		String rtn = path;
	    if (path == null) {
	    	rtn = null;
	    } else if (!path.contains("/")) {
	    	rtn = "/";
        } else {
            while (rtn.endsWith("/")) {
                rtn = rtn.substring(0, rtn.length() - 1);
            }
            if (rtn.length() == 0) {
            	rtn = "/";
            } else {
            	rtn = rtn.substring(0, rtn.lastIndexOf("/"));
            	if (rtn.length() == 0) rtn = "/";
            }
        }
	    return rtn;
	}
}
