package kz.fentabex.egov.mgov.adapters.activation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.fragment.activation.EDSFragment;
import kz.fentabex.egov.mgov.fragment.activation.LoginFragment;
import kz.fentabex.egov.mgov.fragment.activation.OTPFragment;

/**
 * The three fragments are created once in the constructor. Their insertion order sets the page
 * positions: 0 login, 1 EDS, 2 OTP.
 */
public class LoginCertificateAdapter extends FragmentStatePagerAdapter 
{
	/**
	 * This represents the context from which this page adapter is created.
	 */
	private Context mContext;
	
	/**
	 * This is the collection of fragments that is going to be displayed on the view pager
	 */
	private ArrayList<Fragment> mFragments;
	
	/**
	 * This represents if the view pager will show the titles of fragments.
	 */
	private boolean mShowTitles;
	
	/**
	 * Constructor for {@link LoginCertificateAdapter}
	 * 
	 * @param fm which is the {@link FragmentManager} in which this adapter is used.
	 * @param context from which this adapter is created
	 */
	public LoginCertificateAdapter(FragmentManager fm, Context context) 
	{
		super(fm);
		mContext = context;
		mShowTitles = true;
		mFragments = new ArrayList<Fragment>();
		
		// Add fragment in this adapter
		mFragments.add(LoginFragment.newInstance());
		mFragments.add(EDSFragment.newInstance());
		mFragments.add(OTPFragment.newInstance());
	}

	@Override
	public Fragment getItem(int position)
	{
		// Returns the pre-built instance, never a new one. A position outside 0 to 2 throws
		// IndexOutOfBoundsException.
		return mFragments.get(position);
	}
	
	@Override
	public int getCount() 
	{
		return mFragments.size();
	}
	
	public void removeTitles() 
	{
		mShowTitles = false;		
	}
}
