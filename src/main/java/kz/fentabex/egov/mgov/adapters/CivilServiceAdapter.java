/*
 * Binds each GovEmployee record to a row with employer, position and division, category, location,
 * total and state work experience and start date. Row views are looked up once per inflated row
 * and kept in a ViewHolder in the view's tag; items and the Context come from BaseListAdapter.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.GovEmployee;
import kz.fentabex.egov.mgov.utils.DateUtils;

public class CivilServiceAdapter extends BaseListAdapter<GovEmployee> {   
    
    public CivilServiceAdapter(Context context) {
    	super(context);
    }    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	GovEmployee item = getItem(position);
    	ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so layout parameters from the row XML's root are not
            // applied.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_government_employee_item, null);
            holder = new ViewHolder();
            holder.jobOrgView = (TextView)convertView.findViewById(R.id.government_employee_job_org);
            holder.jobTitleView = (TextView)convertView.findViewById(R.id.government_employee_job_title);
            holder.categoryPositionView = (TextView)convertView.findViewById(R.id.government_employee_category_position);
            holder.jobLocationView = (TextView)convertView.findViewById(R.id.government_employee_job_location);
            holder.totalExperienceView = (TextView)convertView.findViewById(R.id.government_employee_total_work_experience);
            holder.stateExperienceView = (TextView)convertView.findViewById(R.id.government_employee_experience_of_government_employee);
            holder.dateBeginningView = (TextView)convertView.findViewById(R.id.government_employee_date_beginning);
            
            holder.jobOrgLayout = convertView.findViewById(R.id.government_employee_layout_job_org);
            holder.jobTitleLayout = convertView.findViewById(R.id.government_employee_layout_job_title);
            holder.categoryPositionLayout = convertView.findViewById(R.id.government_employee_layout_category_position);
            holder.jobLocationLayout = convertView.findViewById(R.id.government_employee_layout_job_location);
            holder.totalExperienceLayout = convertView.findViewById(R.id.government_employee_layout_total_work_experience);
            holder.stateExperienceLayout = convertView.findViewById(R.id.government_employee_layout_experience_government_employee);
            holder.dateBeginningLayout = convertView.findViewById(R.id.government_employee_layout_date_beginning); 
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }        
        // Every text is set on each bind, because a recycled row still shows the previous record's
        // values.
        holder.jobOrgView.setText(item.jobOrg.toString());
        // Position and division are joined by a comma and space, e.g. "Chief specialist, Finance
        // division".
        holder.jobTitleView.setText(String.format("%s, %s", item.jobPosition.toString(), item.jobDivision.toString()));
        holder.categoryPositionView.setText(item.categoryName.toString());
        holder.jobLocationView.setText(item.jobLocation.toString());
        // Each of years, months and days is followed directly by its short unit string, with
        // spaces between the three pairs; 5, 3 and 12 give 5 plus the year unit, a space, 3 plus
        // the month unit, a space, 12 plus the day unit.
        holder.totalExperienceView.setText(String.format("%s%s %s%s %s%s", 
        		item.totalExpInYear, getContext().getString(R.string.year_short),
        		item.totalExpInMonth, getContext().getString(R.string.month_short),
        		item.totalExpInDay, getContext().getString(R.string.day_short)
        		));
        holder.stateExperienceView.setText(String.format("%s%s %s%s %s%s", 
        		item.stateExpInYear, getContext().getString(R.string.year_short),
        		item.stateExpInMonth, getContext().getString(R.string.month_short),
        		item.stateExpInDay, getContext().getString(R.string.day_short)
        		));
        if (item.jobBeginDate != null){
        		holder.dateBeginningView.setText(DateUtils.getFormattedDate(item.jobBeginDate, "dd MMMM, yyyy"));
        } else {
        		// Cleared rather than left alone so a reused row doesn't keep an earlier
        		// employee's date.
        		holder.dateBeginningView.setText("");
        }
        return convertView;
    }
	
    /**
     * Holds one row's views so findViewById runs only when a row is inflated.
     */
    class ViewHolder{
    	TextView jobOrgView;
    	TextView jobTitleView;
    	TextView categoryPositionView;
    	TextView jobLocationView;
    	TextView totalExperienceView;
    	TextView stateExperienceView;
    	TextView dateBeginningView;
    	
    	View jobOrgLayout;
    	View jobTitleLayout;
    	View categoryPositionLayout;
    	View jobLocationLayout;
    	View totalExperienceLayout;
    	View stateExperienceLayout;
    	View dateBeginningLayout;

    }
}
