/*
 * Adapts a list of Image objects to a circular view pager: the base class handles wrap-around
 * paging, and this class supplies one ImageViewPagerItemFragment per image.
 */
package cards.davno.ui.postcard;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;

import cards.davno.model.Image;
import cards.davno.ui.VisualAttr;

import com.tobishiba.circularviewpager.library.BaseCircularViewPagerAdapter;

import java.util.List;

/**
 * Прокручивание фотографий.*/
public class SwipeImageAdapter extends BaseCircularViewPagerAdapter<Image> {

    private LayoutInflater inflater;
    private int imgSize;
    private Context context;
    private List<Image> images;

    public int getImageSize() {
        return imgSize;
    }

    public SwipeImageAdapter (Context context, FragmentManager m, List<Image> images) {
        super(m, images);
        this.context = context;
        this.images = images;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Image side is the screen width minus padding on both sides, e.g. a 1080 px width with
        // padding 16 gives 1048.
        imgSize = (int) (context.getResources().getDisplayMetrics().widthPixels - 2 * VisualAttr.getPadding(context));
    }
    @Override
    protected Fragment getFragmentForItem(Image image) {
        return ImageViewPagerItemFragment.newInstance(image);
    }
}
