/*
 * Singleton that builds the card image categories by scanning R.drawable fields with reflection.
 * loadCardImagesResources creates one CategoryItem per entry of the categories string array, in
 * array order and each marked as purchased. putList then sorts every drawable into a category by
 * its name prefix, using fixed list indexes 0 to 12. The list and the last Context are shared
 * state: getCategoryList and getCardImagesList build the list on first use, clearList forces a
 * rebuild, and startInitDataTask runs the same build on a background AsyncTask.
 */
package sale.app.kidsmemory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import sale.app.kidsmemory.model.CategoryItem;

public class ResourcesContentManager {
    /**
     * Created eagerly when the class loads; the null check in getInstance is only a fallback.
     */
    private static volatile ResourcesContentManager contentManager = new ResourcesContentManager();
    /**
     * Null until the first load and after clearList; each load replaces it with a new list.
     */
    private ArrayList<CategoryItem> mCategoryItemList;
    private Context mContext;
    private InitContentTask mInitContentTask;
    private String[] categories;

    public static ResourcesContentManager getInstance() {
        if (contentManager == null)
            contentManager = new ResourcesContentManager();
        return contentManager;
    }

    private ResourcesContentManager() {
    }

    /**
     * Falls back to the application context when given null. Any task still held is cancelled
     * before a new one starts, so only the newest task is referenced.
     */
    public void startInitDataTask(Context context) {
        if (context != null) {
            mContext = context;
        } else {
            mContext = MemoryGameApplication.getAppContext();
        }
        if (mInitContentTask != null) {
            mInitContentTask.cancel(true);
            mInitContentTask = null;
        }
        mInitContentTask = new InitContentTask();
        mInitContentTask.execute();
    }

    /**
     * The next getCategoryList or getCardImagesList call will rebuild the list from resources.
     */
    public void clearList() {
        mCategoryItemList = null;
    }

    public ArrayList<CategoryItem> getCategoryList(Context context) {
        if (mCategoryItemList == null) {
            loadCardImagesResources(context);
        }
        return mCategoryItemList;
    }

    /**
     * The category names come from the categories array, and their positions must match the fixed
     * indexes in putList. For example, the fourth name is the category that receives the animal
     * drawables at index 3. If R.drawable reports no fields, the existing list is left untouched.
     */
    public void loadCardImagesResources(Context context) {
        mContext = context;
        // Reflection over the generated R.drawable class lists every drawable resource as a public
        // static int field.
        Field[] drawableFields = R.drawable.class.getFields();
        if (drawableFields != null && drawableFields.length > 0) {
            // The old list is cleared before it is dropped, so a caller still holding a reference
            // to it sees it empty.
            if (mCategoryItemList != null) {
                mCategoryItemList.clear();
                mCategoryItemList = null;
            }
            mCategoryItemList = new ArrayList<CategoryItem>();
            categories = context.getResources().getStringArray(
                    R.array.categories);
            // Init categories with purchase options
            for (int i = 0; i < categories.length; i++) {
                CategoryItem item = new CategoryItem();
                item.setName(categories[i]);
                // Every category starts marked as purchased.
                item.setPurchase(true);
                item.setCategoryDrawableList(new ArrayList<Drawable>());
                mCategoryItemList.add(item);
            }
            putList(context, drawableFields);
        }
    }

    /**
     * Routes each drawable field to a category by the first prefix its name starts with, checked
     * in the order shown. For example, a field named fish_blue matches fish, and its drawable is
     * added to the list at index 5. Fields matching no prefix are skipped. field.getInt reads the
     * static int resource id, so the argument passed to it does not affect the value.
     */
    private void putList(Context context, Field[] fields) {
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                // Any Throwable for one field, such as a missing resource or an index beyond the
                // number of categories, skips only that field, and the loop goes on.
                try {
                    if (!TextUtils.isEmpty(field.getName())
                            && field.getName().startsWith("game")) {
                        mCategoryItemList
                                .get(0)
                                .getCategoryDrawableList()
                                .add(context.getResources()
                                        .getDrawable(field.getInt(field)));
                    } else if (!TextUtils.isEmpty(field.getName())
                            && field.getName().startsWith("movie")) {
                        mCategoryItemList
                                .get(1)
                                .getCategoryDrawableList()
                                .add(context.getResources()
                                        .getDrawable(field.getInt(field)));
                    } else if (!TextUtils.isEmpty(field.getName())
                            && field.getName().startsWith("transport")) {
                        mCategoryItemList
                                .get(2)
                                .getCategoryDrawableList()
                                .add(context.getResources()
                                        .getDrawable(field.getInt(field)));
                    } else if (!TextUtils.isEmpty(field.getName())
                            && field.getName().startsWith("animal")) {
                        mCategoryItemList
                                .get(3)
                                .getCategoryDrawableList()
                                .add(context.getResources()
                                        .getDrawable(field.getInt(field)));
                    } else if (!TextUtils.isEmpty(field.getName())
                            && field.getName().startsWith("bird")) {
                        mCategoryItemList
                                .get(4)
                                .getCategoryDrawableList()
                                .add(context.getResources()
                                        .getDrawable(field.getInt(field)));
                    } else if (!TextUtils.isEmpty(field.getName())
                            && field.getName().startsWith("fish")) {
                        mCategoryItemList
                                .get(5)
                                .getCategoryDrawableList()
                                .add(context.getResources()
                                        .getDrawable(field.getInt(field)));
                    } else if (!TextUtils.isEmpty(field.getName())
                            && field.getName().startsWith("flower")) {
                        mCategoryItemList
                                .get(6)
                                .getCategoryDrawableList()
                                .add(context.getResources()
                                        .getDrawable(field.getInt(field)));
                    } else if (!TextUtils.isEmpty(field.getName())
                            && field.getName().startsWith("food")) {
                        mCategoryItemList
                                .get(7)
                                .getCategoryDrawableList()
                                .add(context.getResources()
                                        .getDrawable(field.getInt(field)));
                    } else if (!TextUtils.isEmpty(field.getName())
                            && field.getName().startsWith("fruit")) {
                        mCategoryItemList
                                .get(8)
                                .getCategoryDrawableList()
                                .add(context.getResources()
                                        .getDrawable(field.getInt(field)));
                    } else if (!TextUtils.isEmpty(field.getName())
                            && field.getName().startsWith("hallowen")) {
                        mCategoryItemList
                                .get(9)
                                .getCategoryDrawableList()
                                .add(context.getResources()
                                        .getDrawable(field.getInt(field)));
                    } else if (!TextUtils.isEmpty(field.getName())
                            && field.getName().startsWith("kids")) {
                        mCategoryItemList
                                .get(10)
                                .getCategoryDrawableList()
                                .add(context.getResources()
                                        .getDrawable(field.getInt(field)));
                    } else if (!TextUtils.isEmpty(field.getName())
                            && field.getName().startsWith("love")) {
                        mCategoryItemList
                                .get(11)
                                .getCategoryDrawableList()
                                .add(context.getResources()
                                        .getDrawable(field.getInt(field)));
                    } else if (!TextUtils.isEmpty(field.getName())
                            && field.getName().startsWith("mixed")) {
                        mCategoryItemList
                                .get(12)
                                .getCategoryDrawableList()
                                .add(context.getResources()
                                        .getDrawable(field.getInt(field)));
                    }
                } catch (Throwable e) {

                    continue;
                }
            }
        }
    }

    /**
     * A null context skips the load and leaves the current list as it is; mContext is overwritten
     * either way.
     */
    public void loadContents(Context context) throws Exception {
        mContext = context;
        if (mContext != null)
            loadCardImagesResources(mContext);
    }

    /**
     * cardType is the category's list index, from 0 up to size minus one; the list is built on
     * first use if it is null.
     */
    public ArrayList<Drawable> getCardImagesList(Context cxt, int cardType) {
        if (mCategoryItemList == null) {
            loadCardImagesResources(cxt);
        }
        return mCategoryItemList.get(cardType).getCategoryDrawableList();
    }

    /**
     * Runs loadContents on a background thread with the context stored by startInitDataTask. It
     * returns false if loading throws an Exception and true otherwise.
     */
    public class InitContentTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                loadContents(mContext);
            } catch (Exception e) {
                return false;
            }
            return true;
        }
    }
}
