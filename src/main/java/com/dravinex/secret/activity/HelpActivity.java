/*
 * Shows a help screen as an expandable list of questions, each opening onto one answer. onCreate
 * loads two parallel string-array resources and the inflater, then attaches an inner adapter that
 * reads them by group index, so entry i of the children array is the answer to entry i of the
 * group array. Expanding a group fades its answer in, and the home button closes the screen.
 */
package com.dravinex.secret.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dravinex.secret.R;

public class HelpActivity extends BaseActivity{
	
	private ExpandableListView elContent;
	private FAQAdapter mAdapter;
	private LayoutInflater mInflater;
	private String[] helpGroupData = null;
	private String[] helpChildrenData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_help);
		super.onCreate(savedInstanceState);
		
		// This must run before the adapter is attached, since every adapter method reads the
		// arrays and the inflater it fills.
		initData();
		
		elContent  = (ExpandableListView) findViewById(R.id.el_help_content);
		// Passing null removes the list's default expand arrow.
		elContent.setGroupIndicator(null);
		mAdapter = new FAQAdapter();
		elContent.setAdapter(mAdapter);
	}
	
	private void initData(){
		mInflater =LayoutInflater.from(this);
		helpGroupData =getResources().getStringArray(R.array.help_group);
		helpChildrenData=getResources().getStringArray(R.array.help_children);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;
		switch (item.getItemId()) {
		// The action-bar home button closes the screen; all other items go to the base class.
		case android.R.id.home:
			finish();
			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}
	
	/**
	 * The group count follows the group array alone, so the children array must be at least as
	 * long, or getChild and getChildView throw ArrayIndexOutOfBoundsException.
	 */
	private class FAQAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			return helpGroupData.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return helpGroupData[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// each group has exactly one child, stored at the group's index
			return helpChildrenData[groupPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// This is always 0 because each group has one child, so IDs repeat across groups,
			// which hasStableIds returning false permits.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Recycled rows are reused and only their text is rebound.
			if(convertView ==null){
				convertView =mInflater.inflate(R.layout.item_help_group, null);
			}
			TextView tvGroup = (TextView) convertView.findViewById(R.id.tv_help_group);
			tvGroup.setText(helpGroupData[groupPosition]);	
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_help_childern, null);
			}
			TextView tvChild = (TextView) convertView.findViewById(R.id.tv_help_childern);
			tvChild.setText(helpChildrenData[groupPosition]);
			
			// The animation replays every time the answer row is bound, fading from 30% to full
			// opacity over 300 ms, including when the row scrolls back into view.
			AlphaAnimation aaIn = new AlphaAnimation(0.3f, 1.0f);
            aaIn.setDuration(300);
            convertView.startAnimation(aaIn);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Answers are display-only, so tapping them does nothing.
			return false;
		}

	}

}
