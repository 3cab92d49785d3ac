/*
 * Shows a list of Item entries, each with an icon chosen by resource name and up to three text
 * fields. The row layout is the resource ID passed to the constructor. The adapter keeps its own
 * reference to the item list, and getItem and getView read from it directly.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.utils.Item;

public class FileArrayAdapter extends ArrayAdapter<Item>{

	   private Context c;
       private int id;
       private List<Item> items;
      
       /**
        * The textViewResourceId is used as the whole row layout inflated in getView.
        */
       public FileArrayAdapter(Context context, int textViewResourceId, List<Item> objects) {
               super(context, textViewResourceId, objects);
               c = context;
               id = textViewResourceId;
               items = objects;
       }
       
       @Override
       public Item getItem(int i)
       {
                return items.get(i);
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
               View v = convertView;
               // Recycled rows are reused, but there is no holder, so each view is looked up again
               // on every bind.
               if (v == null) {
                   LayoutInflater vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                   v = vi.inflate(id, null);
                }
                
                final Item o = items.get(position);
                // A null item leaves a recycled row showing its previous contents.
                if (o != null) {
                        TextView t1 = (TextView) v.findViewById(R.id.TextView01);
                        TextView t2 = (TextView) v.findViewById(R.id.TextView02);
                        TextView t3 = (TextView) v.findViewById(R.id.TextViewDate);
                        ImageView imageCityMap = (ImageView) v.findViewById(R.id.fd_Icon1);
                        
                        // Resolves the icon at runtime from the item's image name as a drawable in
                        // the app package. The name must match an existing drawable resource.
                        String uri = "drawable/"+ o.getImage();
                        int imageResource = c.getResources().getIdentifier(uri, null, c.getPackageName());
                        @SuppressWarnings("deprecation")
						Drawable image = c.getResources().getDrawable(imageResource);
                        imageCityMap.setImageDrawable(image);
                        
                       // Each text view is optional, so a layout that lacks any of the three IDs
                       // still binds the others.
                       if(t1!=null)
                               t1.setText(o.getName());
                       if(t2!=null)
                           t2.setText(o.getData());
                       if(t3!=null)
                      t3.setText(o.getDate());
                }
                return v;
       }

}
