/*
 * Lists the signing options held in a `VerificationTypes`, one row each with a localized label and
 * an info icon. Tapping the icon passes that row's type string to the callback supplied by the
 * host. `getString` maps "OTP" and "EDS" to their own labels and every other type to the MSIGN
 * label.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.VerificationTypes;

public class SignatureAdapter extends BaseAdapter
{

    private static final String M_EDS = "M_EDS";
    private static final String EDS = "EDS";
    private static final String OTP = "OTP";

    private Context mContext;
    private VerificationTypes mVerificationTypes;
    private SignatureAdapterInterface mCallback;

    public interface SignatureAdapterInterface
    {
        public void onInfoClick(String type);
    }

    public SignatureAdapter(Context paramContext, SignatureAdapterInterface callback, VerificationTypes paramVerificationTypes)
    {
        mContext = paramContext;
        mVerificationTypes = paramVerificationTypes;
        mCallback = callback;
    }

    @Override
    public int getCount()
    {
        // Row count and row contents both come straight from the `VerificationTypes` object.
        return mVerificationTypes.getCount();
    }

    @Override
    public String getItem(int paramInt)
    {
        return mVerificationTypes.getItemAt(paramInt);

    }

    @Override
    public long getItemId(int paramInt)
    {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        View localView = paramView;
        // Declared final so the click listener below can capture it.
        final String type = getItem(paramInt);
        SignturesHolder viewHolder;
        if (paramView == null)
        {
            localView = LayoutInflater.from(mContext).inflate(R.layout.row_signature, paramViewGroup, false);
            viewHolder = new SignturesHolder();
            viewHolder.signatureType = (TextView) localView.findViewById(R.id.text_view_signature_type);
            viewHolder.signatureTypeInfo = (ImageView) localView.findViewById(R.id.image_view_signature_type_info);
            localView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (SignturesHolder) localView.getTag();
        }
        viewHolder.signatureType.setText(getString(type));

        // A new listener is set on every bind, so a recycled row reports its current type rather
        // than the type it was created for.
        viewHolder.signatureTypeInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCallback.onInfoClick(type);
            }
        });

        return localView;
    }

    /**
     * Matching is exact and case-sensitive. Any type other than "OTP" or "EDS", including "M_EDS",
     * gets the MSIGN label.
     */
    private String getString(String type)
    {
        if (type.equals(OTP))
        {
            return mContext.getString(R.string.signing_option_OTP);
        }
        else if (type.equals(EDS))
        {
            return mContext.getString(R.string.signing_option_EDS);
        }
        else
        {
            return mContext.getString(R.string.signing_option_MSIGN);
        }
    }

    private class SignturesHolder
    {
        private TextView signatureType;

        private ImageView signatureTypeInfo;
    }

}
