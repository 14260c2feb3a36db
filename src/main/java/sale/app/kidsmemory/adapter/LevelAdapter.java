/*
 * Binds LevelItem entries to rows holding an icon and a title, and reuses rows through a tag-held
 * ViewHolder. Purchased levels show a radio icon, selected or normal, according to
 * mCurrentSelectedPosition. Levels not purchased show a lock whatever the selection. setList swaps
 * the list and refreshes, and cleanUp drops the list, inflater and context.
 */
package sale.app.kidsmemory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sale.app.kidsmemory.R;
import sale.app.kidsmemory.model.LevelItem;

public class LevelAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflator;
	private Context mContext;
	private ArrayList<LevelItem> mListItems;
    /**
     * Defaults to 0, so the first purchased level shows as selected until it is set.
     */
    private int mCurrentSelectedPosition;

	public LevelAdapter(Context context) {
		this.mContext = context;
		mLayoutInflator = (LayoutInflater) mContext.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getSelectedPosition() {
		return this.mCurrentSelectedPosition;
	}
	public void setCurrentSelectedPosition(int position) {
		this.mCurrentSelectedPosition = position;
	}

	public void setList(ArrayList<LevelItem> list) {
		this.mListItems = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LevelItem item = getItem(position);
        if (convertView == null) {
			convertView = mLayoutInflator.inflate(R.layout.level_item_layout, null);
			ViewHolder holder = new ViewHolder();
			holder.lock_imageview = (ImageView) convertView.findViewById(R.id.lock_imageview);
			holder.title_textview = (TextView) convertView.findViewById(R.id.title_textview);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder != null && item != null) {
			// Setting a background in every branch replaces the icon left on a recycled row.
			if(item.isPurchased()){
				if (mCurrentSelectedPosition == position) {
					holder.lock_imageview.setBackgroundResource(R.drawable.radio_selected);
				} else {
					holder.lock_imageview.setBackgroundResource(R.drawable.radio_normal);
				}
			}else {
				holder.lock_imageview.setBackgroundResource(R.drawable.lock_image);
			}
			holder.title_textview.setText(item.getTitle());
		}

		return convertView;
	}

	@Override
	public int getCount() {
		if (this.mListItems != null)
			return this.mListItems.size();
		
		return 0;
	}

	@Override
	public LevelItem getItem(int position) {
		// With no list this returns null, and getView then leaves the row unbound.
		if (this.mListItems != null)
			return this.mListItems.get(position);
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView lock_imageview;
		TextView title_textview;
	}
	
	/**
	 * After this, getCount returns 0; getView must not run again, because the inflater is null.
	 */
	public void cleanUp(){
		this.mListItems = null;
		this.mLayoutInflator = null;
		this.mContext = null;
	}

}
