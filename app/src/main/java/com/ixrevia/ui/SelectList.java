/*
 * Lets the user pick question categories for the current program and start a custom session from
 * them. onCreate loads catalog entries into the grid. Taps toggle each entry's selected flag and
 * its check image. Either start button joins the selected ids into a parenthesised list and opens
 * QuestionPage in mode 3, with select_type 1 for sequential order or 0 for random order.
 */
package com.ixrevia.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrevia.App;
import com.ixrevia.db.CatalogEntry;
import com.ixrevia.db.QuestionDbHelper;
import com.ixrevia.util.Logger;
import com.lweht.zuvgfojszks.R;

import java.util.List;

public class SelectList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private GridView gridView;
    List items;
    private SelectItemAdapter adapter;
    
	private Button randomButton, sequenceButton;
	
	/**
	 * Joins the selected ids with commas and wraps them, so ids 4 and 7 give "(4,7)". If nothing
	 * is selected, it returns an empty string, which onClick treats as "nothing chosen".
	 */
	private String selectedIds(){
		String result = "";
		boolean first = true;
		int size = items.size();
		for(int i =0;i<size; i++){
			CatalogEntry entry = (CatalogEntry) items.get(i);
			if(entry.selected){
				if(first){
					result+=entry.id;
					first = false;
				}else{
					result+=",";
					result+=entry.id;
				}
			}
		}
		
		if(result.length()>0)
			result = "("+result+")";
		
		Logger.debug("SelectList", "select list items "+result);
		
		return result;
	}
	
	public void onClick(View v){
		// BaseActivity handles its own buttons first.
		super.onClick(v);
		
		if(v.equals(randomButton) || v.equals(sequenceButton)){
			String whereSql = selectedIds();
			// An empty selection shows a hint instead of starting a session.
			if(whereSql.length()==0){
				Toast.makeText(this, R.string.select_hint, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.setClass(this, QuestionPage.class);
			intent.putExtra("mode", 3);
			intent.putExtra("selects", whereSql);
			if(v.equals(sequenceButton)){
				intent.putExtra("select_type", 1);
			}else if(v.equals(randomButton)){
				intent.putExtra("select_type",0);
			}
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_list);
		
		setTitle(R.string.select_test);

		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		int programId = settings.getInt("program", 0);
		String carpassIds = "("+App.getCarpassIds(programId)+")";
		QuestionDbHelper dao = new QuestionDbHelper(this);
		items = dao.loadSelectCatalogs(carpassIds);

		gridView = (GridView) findViewById(R.id.gv_select);
		adapter = new SelectItemAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		randomButton = (Button) findViewById(R.id.bt_random);
		randomButton.setOnClickListener(this);
		
		sequenceButton = (Button) findViewById(R.id.bt_sequence);
		sequenceButton.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int posi, long id) {
		if(parent.equals(gridView)){
			TextView indexView = (TextView) view.findViewById(R.id.tv_index);
			CatalogEntry entry = (CatalogEntry) items.get(posi);
			
			// The image is switched from the old state before the flag is flipped, so a selected
			// entry is shown unchecked.
			if(entry.selected){
				indexView.setBackgroundResource(R.drawable.bt_uncheck);
			}else{
				indexView.setBackgroundResource(R.drawable.bt_checked);
			}
			entry.selected = !entry.selected;
		}
	}
}
