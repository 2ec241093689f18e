/*
 * Lists the chapter catalogs for the program chosen in settings. A tapped chapter opens
 * QuestionPage in mode 2 with that chapter's id. The list is loaded once in onCreate into
 * chapters, and ChapterListAdapter is built from this activity.
 */
package com.ixrevia.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixrevia.App;
import com.ixrevia.db.CatalogEntry;
import com.ixrevia.db.QuestionDbHelper;
import com.lweht.zuvgfojszks.R;

import java.util.List;

public class ChapterList extends BaseActivity implements
		AdapterView.OnItemClickListener {

	List chapters;
	private ListView chapterList;
	private ChapterListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapter_list);
		setTitle(R.string.chapter_test);

		SharedPreferences settings = getSharedPreferences(
				"settings", Context.MODE_PRIVATE);
		// program defaults to 0 when unset. The ids returned for it are wrapped in parentheses
		// before they go to the database helper.
		String carpassIds = "(" + App.getCarpassIds(settings.getInt("program",
				0)) + ")";
		QuestionDbHelper dao = new QuestionDbHelper(this);
		chapters = dao.loadChapterCatalogs(carpassIds);
		chapterList = (ListView) findViewById(R.id.lv_chapter);
		adapter = new ChapterListAdapter(this);
		chapterList.setAdapter(adapter);
		chapterList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if ( parent.equals(chapterList) ) {
			// position indexes chapters directly, so the adapter's rows must keep the same order
			// as that list.
			CatalogEntry ci = (CatalogEntry) chapters.get(position);
			int selected = ci.id;
			Intent intent = new Intent();
			intent.setClass(this, QuestionPage.class);
			intent.putExtra("mode", 2);
			// The catalog's id, not the row position, is passed as the chapter extra.
			intent.putExtra("chapter", selected);
			startActivity(intent);
		}

	}

}
