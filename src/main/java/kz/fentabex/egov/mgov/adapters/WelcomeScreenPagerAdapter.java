package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;

/**
 * Five fixed welcome pages. Each page is built in code as an image above a text, with no layout
 * resource.
 */
public class WelcomeScreenPagerAdapter extends PagerAdapter
{
	/**
	 * This represent the context from which this page adapter is created.
	 */
	private Context mContext;
	
	/**
	 * Constructor for {@link WelcomeScreenPagerAdapter}
	 * <p/>
	 * Be sure to include {@link Context} from which this adapter will be created
	 * 
	 * @param context from which this adapter is going to be created 
	 */
	public WelcomeScreenPagerAdapter(Context context) 
	{
		mContext = context;
	}
	
	/**
	 * This method will instantiate provided pager item for the adapter.
	 * <p/>
	 * This method will go based on the given position of on which this view pager item
	 * will display.
	 * 
	 * @param container {@link ViewGroup} that holds this view
	 * @param position on the adapter for which this view will be created 
	 * @return {@link LinearLayout} based on the given position. 
	 */
    @Override
    public LinearLayout instantiateItem(ViewGroup container, int position) 
    {
    	ImageView img = new ImageView(mContext);
    	img.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	
    	TextView info = new TextView(mContext);
    	info.setTextAppearance(mContext, R.style.MGOV_text_view_help_style);
		// These values are raw pixels, so the visible margin changes with screen density.
		info.setPadding(50, 10, 50, 10);
    	info.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	
    	// Positions outside 0 to 4 leave the image and text empty. getCount keeps the pager inside
    	// this range.
    	switch (position) {
    		case 0:
    			img.setImageResource(R.drawable.icn_services);
    			info.setText(mContext.getString(R.string.welcome_screen_info_1));
    			break;
    		case 1:
    			img.setImageResource(R.drawable.icn_welcome_search);
    			info.setText(mContext.getString(R.string.welcome_screen_info_2));
    			break;
    		case 2:
    			img.setImageResource(R.drawable.icn_welcome_dossier);
    			info.setText(mContext.getString(R.string.welcome_screen_info_3));
    			break;
    		case 3:
    			img.setImageResource(R.drawable.icn_welcome_oneinbox);
    			info.setText(mContext.getString(R.string.welcome_screen_info_4));
    			break;
    		case 4:
    			img.setImageResource(R.drawable.icn_welcome_nearby);
    			info.setText(mContext.getString(R.string.welcome_screen_info_5));
    			break;
    	}
    	
    	LinearLayout layout = createLayout(img, info);
    	// The page must be added to the container here. The same layout is returned as the page
    	// key, which isViewFromObject compares by identity.
    	container.addView(layout);
    	return layout;
    }
    
    /**
     * This method will create a linear layout and populate it with image 
     * and info field which was laid based the given position on the 
     * adapter.
     * 
     * @param img - image of the layout
     * @param info - information of the layout
     * @return a {@link LinearLayout} based on the given parameter
     */
    private LinearLayout createLayout(ImageView img, TextView info) 
    {
    	LinearLayout layout = new LinearLayout(mContext);
		LayoutParams parms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(parms);    	
		layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        // This runs after setTextAppearance, so white overrides any color the style sets.
        info.setTextColor(mContext.getResources().getColor(R.color.white));
        
        layout.addView(img);
        layout.addView(info);
        return layout;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) 
    {
    	// The object is the layout returned by instantiateItem, so the cast holds.
    	container.removeView((LinearLayout) object);
    }
    
    @Override
    public int getCount() 
    {
        // This must equal the number of cases in the switch in instantiateItem.
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) 
    {
    	// A plain identity check works because instantiateItem returns the view itself as the key.
    	return view == object;
    }	
}
