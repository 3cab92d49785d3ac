/*
 * Presents one list made of an address array followed by every item of a CabinetServicesAdapter.
 * Address rows are drawn here. Any later position has the address count subtracted and is handed
 * to the services adapter for its count, view type, item and view.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.Address;
import kz.fentabex.egov.mgov.model.CatalogService;

public class AddressListAdapter extends BaseAdapter{

    private enum AddressTypeEnum {
        BIRTH_PLACE, REG_ADDRESS
    }

    private Context mContext;

    private Address[] mAddressList;

    private CabinetServicesAdapter servicesAdapter;

    public AddressListAdapter(Context _context, Address[] _addresses, CabinetServicesAdapter cabinetServicesAdapter){
        this.mContext = _context;
        // A null array becomes empty, so every position then belongs to the services adapter.
        this.mAddressList = _addresses == null ? new Address[0] : _addresses;
        this.servicesAdapter = cabinetServicesAdapter;
    }

    @Override
    public int getCount() {
        // For example, 2 addresses and 3 services give 5 rows, and position 3 maps to service
        // index 1.
        return mAddressList.length + servicesAdapter.getCount();
    }

    @Override
    public Address getItem(int position) {
        // Valid only for positions below the address count; service positions go through
        // getService.
        return mAddressList[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // The added 2 covers the birth-place and ordinary address row types, 2 and 3.
        return 2 + servicesAdapter.getViewTypeCount();
    }

    public boolean isService(int _position) {
        return _position >= mAddressList.length;
    }

    public CatalogService getService(int _position) {
        return servicesAdapter.getItem(_position - mAddressList.length);
    }

    @Override
    public int getItemViewType(int position) {
        if (position > mAddressList.length - 1) {
            return servicesAdapter.getItemViewType(position - mAddressList.length);
        } else if (mAddressList[position].type.equals(AddressTypeEnum.BIRTH_PLACE.toString())) {
            return 2;
        }
        return 3;
    }

    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent) {
        if (_position > mAddressList.length - 1) {
            return servicesAdapter.getView(_position - mAddressList.length, _convertView, _parent);
        }

        Address item = getItem(_position);

        final int currentViewType = getItemViewType(_position);

        AddressListViewHolder mAddressListViewHolder;

        if (_convertView == null)
        {
            // Birth-place rows use their own layout. Both layouts expose a text1 view, so the
            // holder works for either.
            _convertView = currentViewType == 2 ? LayoutInflater.from(mContext).inflate(R.layout.list_item_birth_place, _parent, false) : LayoutInflater.from(mContext).inflate(R.layout.list_item_address, _parent, false);

            mAddressListViewHolder = new AddressListViewHolder();
            mAddressListViewHolder.text = (TextView) _convertView.findViewById(R.id.text1);

            _convertView.setTag(mAddressListViewHolder);
        } else
            mAddressListViewHolder = (AddressListViewHolder) _convertView.getTag();

        mAddressListViewHolder.text.setText(item.getString(mContext));

        return _convertView;
    }

    class AddressListViewHolder {
        TextView text;
    }
}
