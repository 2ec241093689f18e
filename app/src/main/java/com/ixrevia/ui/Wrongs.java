/*
 * Lists the questions the user got wrong. The wrong IDs come from UserDbHelper, the question bank
 * loads those questions, and WrongsAdapter reads the result from the wrongList field.
 */
package com.ixrevia.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.ixrevia.App;
import com.ixrevia.db.QuestionDbHelper;
import com.ixrevia.db.UserDbHelper;
import com.lweht.zuvgfojszks.R;

import java.util.List;

public class Wrongs extends BaseActivity {
	
	private ListView listWrongs;
	private WrongsAdapter adapter;
	List wrongList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wrongs);
		
		QuestionDbHelper questionBank = new QuestionDbHelper(App.appContext);
		
		UserDbHelper userDb = new UserDbHelper(App.appContext);
		
		String ids = userDb.getWrongIds();
		// wrongList must be filled before the adapter is set, because WrongsAdapter reads it for
		// its count.
		wrongList = questionBank.loadQuestionsByIdList(ids);
		
		listWrongs = (ListView) findViewById(R.id.lv_wrongs);
		adapter = new WrongsAdapter(this);
		listWrongs.setAdapter(adapter);
	}

}
