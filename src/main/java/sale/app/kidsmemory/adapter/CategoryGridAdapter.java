/*
 * Binds CategoryItem entries to grid cells of equal size. The constructor works out the cell size
 * once, from screen width, column count, spacing and padding, and builds LayoutParams objects that
 * every inflated cell shares. getView reuses cells through a tag-held ViewHolder. It shows each
 * item's first drawable as the thumbnail, a check mark on the selected position, a lock when the
 * item is not purchased, and the name followed by the drawable count. setList swaps the backing
 * list and refreshes the grid. cleanUp drops the list, inflater and context.
 */
package sale.app.kidsmemory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sale.app.kidsmemory.R;
import sale.app.kidsmemory.model.CategoryItem;
import sale.app.kidsmemory.utils.AppUtils;

public class CategoryGridAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflator;
	private Context mContext;

	private ArrayList<CategoryItem> mListItems;
    /**
     * Starts at 0, so the first cell shows the check mark until setCurrentSelectedPosition is
     * called.
     */
    private int mCurrentSelectedPosition;
	private int albumBgPaddingBottom = 0;
	private int paddingLeft = 0, paddingRight = 0, paddingTop = 0, paddingBottom = 0;
	private int albumItemHeight = 0;
	private int selectionPadding = 0;
	private int width = 0;
	private int height = 0;
	private int deviceWidth = 0;
	private float spacing = 0.0f;
	private int gridCount = 0;
	private float padding = 0.0f;
	private RelativeLayout.LayoutParams cellParams, thumbnailParentParams, thumbnailParams, albumInfoParams;
	private CheckBoxClickListener mClickListener;

	public CategoryGridAdapter(Context context) {
		this.mContext = context;
		mLayoutInflator = (LayoutInflater) mContext.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.deviceWidth = AppUtils.getScreenWidth(this.mContext);
		this.gridCount = this.mContext.getResources().getInteger(R.integer.grid_columns);
		this.spacing = this.mContext.getResources().getDimension(
				R.dimen.grid_view_spacing);
		this.padding = this.mContext.getResources().getDimension(
				R.dimen.grid_view_padding);
		this.selectionPadding = (int) this.mContext.getResources().getDimension(
						R.dimen.selection_padding);
		this.albumItemHeight = (int) this.mContext.getResources().getDimension(
				R.dimen.album_info_item_height);
		this.paddingLeft = (int) this.mContext.getResources().getDimension(
				R.dimen.album_paddingleft);
		this.paddingRight = (int) this.mContext.getResources().getDimension(
				R.dimen.album_paddingright);
		this.paddingTop = (int) this.mContext.getResources().getDimension(
				R.dimen.album_paddingtop);
		this.paddingBottom = (int) this.mContext.getResources().getDimension(
				R.dimen.album_paddingbottom);
		this.albumBgPaddingBottom = (int) this.mContext.getResources().getDimension(
				R.dimen.album_bg_paddingbottom);
		// Splits the screen width left after the gaps and both outer paddings among the columns.
		// For example, width 1080, 3 columns, spacing 10 and padding 20 give (1080 - (2*10 + 40))
		// / 3 = 340.
		this.width = (int) (((double) this.deviceWidth - ((this.gridCount - 1) * this.spacing * 1.0 + this.padding * 2.0f * 1.0)) / this.gridCount);
		// Adds a fixed extra height to make room for the info strip below the square thumbnail.
		this.height = this.width + (int)  this.mContext.getResources().getDimension(
				R.dimen.grid_view_item_extra_height);
		// These objects are set on every cell, so changing one resizes all cells in the grid.
		this.cellParams = new RelativeLayout.LayoutParams(width, height);
		this.thumbnailParentParams = new RelativeLayout.LayoutParams(width - this.selectionPadding, height - this.selectionPadding);
		// The thumbnail is 15 pixels smaller than the cell each way; with a width of 340 it is 325
		// wide.
		this.thumbnailParams = new RelativeLayout.LayoutParams(width - 15, height - 15);
		this.thumbnailParams.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);
		this.albumInfoParams = new RelativeLayout.LayoutParams(width, albumItemHeight);

		this.thumbnailParentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.thumbnailParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.albumInfoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.albumInfoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	}

	public int getSelectedPosition() {
		return this.mCurrentSelectedPosition;
	}

	public void setCurrentSelectedPosition(int position) {
		this.mCurrentSelectedPosition = position;
	}

	/**
	 * Keeps the given list itself rather than a copy, so later edits to it show up after the next
	 * refresh.
	 */
	public void setList(ArrayList<CategoryItem> list) {
		this.mListItems = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryItem item = this.getItem(position);
		// Only a new cell is inflated and sized; recycled cells keep their holder and layout
		// params.
		if (convertView == null) {
			convertView = mLayoutInflator.inflate(R.layout.category_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.parent_view = (RelativeLayout) convertView.findViewById(R.id.parent_view);
            holder.thumbnail_imageview_parent = (RelativeLayout) convertView.findViewById(R.id.thumbnail_imageview_parent_view);
            holder.check_imageview = (ImageView) convertView.findViewById(R.id.check_imageview);
            holder.lock_imageview = (ImageView) convertView.findViewById(R.id.lock_imageview);
            holder.album_info_view = (RelativeLayout) convertView.findViewById(R.id.album_info_view);
            holder.thumbnail_imageview = (ImageView) convertView.findViewById(R.id.thumbnail_imageview);
            holder.title_textview = (TextView) convertView.findViewById(R.id.title_textview);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progressbar);
            holder.parent_view.setLayoutParams(this.cellParams);
            holder.thumbnail_imageview_parent.setLayoutParams(this.thumbnailParentParams);
            holder.thumbnail_imageview.setLayoutParams(this.thumbnailParams);
            holder.album_info_view.setLayoutParams(this.albumInfoParams);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder != null && item != null) {
			// Clearing the background when there are no drawables stops a recycled cell from
			// showing the previous item's thumbnail.
			if(item.getCategoryDrawableList().size()>0) {
				holder.thumbnail_imageview.setBackgroundDrawable(item.getCategoryDrawableList().get(0));
			} else {
				holder.thumbnail_imageview.setBackgroundDrawable(null);
			}
          if(this.mCurrentSelectedPosition==position){
              holder.check_imageview.setVisibility(View.VISIBLE);
              // Bringing the lock to front keeps it drawn above the check mark and the thumbnail.
              holder.lock_imageview.bringToFront();
          }else{
              holder.check_imageview.setVisibility(View.GONE);
          }
          if(item.isPurchased()){
                holder.lock_imageview.setVisibility(View.GONE);
            }else{
                holder.lock_imageview.setVisibility(View.VISIBLE);
                holder.lock_imageview.bringToFront();
            }
			holder.title_textview.setText(item.getName()+" "+item.getCategoryDrawableList().size());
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
	public CategoryItem getItem(int position) {
		// An unset list yields null, and getView then leaves the cell unbound. A position beyond
		// the list throws from ArrayList.get.
		if (this.mListItems != null)
			return this.mListItems.get(position);

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setOnCheckBoxListener(CheckBoxClickListener listener){
		this.mClickListener = listener;
	}

	public interface CheckBoxClickListener{
		public void onCheckBoxClick(int position, CategoryItem item);
	}

	static class ViewHolder {

		RelativeLayout parent_view,thumbnail_imageview_parent, album_info_view;
		ImageView check_imageview, lock_imageview;
		ImageView thumbnail_imageview;
		TextView title_textview;
        ProgressBar progress;
	}

	/**
	 * After this, getCount returns 0; getView must not run again, because the inflater is gone.
	 */
	public void cleanUp(){
		this.mListItems = null;
		this.mLayoutInflator = null;
		this.mContext = null;
	}
}
