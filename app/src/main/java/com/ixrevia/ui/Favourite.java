/*
 * Shows the user's favourite questions. Ids from the user database select rows from the question
 * database, and the result is loaded once in onCreate into favourites for FavouriteAdapter.
 */
package com.ixrevia.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.ixrevia.App;
import com.ixrevia.db.QuestionDbHelper;
import com.ixrevia.db.UserDbHelper;
import com.lweht.zuvgfojszks.R;

import java.util.List;

public class Favourite extends BaseActivity {

	List favourites;
	private ListView favouriteList;
	private FavouriteAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite);

		// Both helpers are given the application context rather than this activity.
		UserDbHelper udao = new UserDbHelper(App.appContext);
		QuestionDbHelper qdao = new QuestionDbHelper(App.appContext);

		favourites = qdao.loadQuestionsByIdRange(udao.getFavoriteIds());

		favouriteList = (ListView) findViewById(R.id.lv_favourite);
		adapter = new FavouriteAdapter(this);
		favouriteList.setAdapter(adapter);
	}
}
