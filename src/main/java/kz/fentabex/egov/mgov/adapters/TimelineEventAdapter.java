/*
 * Builds one list row per timeline event, and the row's look is chosen by the event's type.
 * getView inflates a row or reuses a recycled one through the ViewHolder kept in its tag. It then
 * returns every view to a default state and switches on the item's type. The matching case casts
 * the item to its own subclass and fills the icon, the title, up to three "Label: value" lines, an
 * optional photo and a date. Two helpers, combine and getDate, give the labelled lines and the
 * formatted dates the same shape across all cases.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.timeline.BaseInfoType;
import kz.fentabex.egov.mgov.model.timeline.TypeUserAccomodationQueue;
import kz.fentabex.egov.mgov.model.timeline.TypeUserChildren;
import kz.fentabex.egov.mgov.model.timeline.TypeUserClinic;
import kz.fentabex.egov.mgov.model.timeline.TypeUserDocument;
import kz.fentabex.egov.mgov.model.timeline.TypeUserDriverLicense;
import kz.fentabex.egov.mgov.model.timeline.TypeUserIndividualEntrepreneur;
import kz.fentabex.egov.mgov.model.timeline.TypeUserInfo;
import kz.fentabex.egov.mgov.model.timeline.TypeUserMBCCreated;
import kz.fentabex.egov.mgov.model.timeline.TypeUserMarriage;
import kz.fentabex.egov.mgov.model.timeline.TypeUserPPCreated;
import kz.fentabex.egov.mgov.model.timeline.TypeUserPepCreated;
import kz.fentabex.egov.mgov.model.timeline.TypeUserTechInspection;
import kz.fentabex.egov.mgov.utils.DateUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

/**
 * Items, mContext and getContext are not declared here, so they come through BaseListAdapter; the
 * constructor only passes the context up.
 */
public class TimelineEventAdapter extends BaseListAdapter<BaseInfoType> {

    public TimelineEventAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseInfoType infoItem = getItem(position);

        ViewHolder holder;
        // A new row is inflated only when there is nothing to recycle. Passing parent with false
        // takes the parent's layout params without attaching the view, because the list attaches
        // rows itself. The seven lookups are cached in a holder stored as the view's tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_timeline_event, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.event_icon);
            holder.title = (TextView) convertView.findViewById(R.id.event_title_text_view);
            holder.field = (TextView) convertView.findViewById(R.id.event_field_text_view);
            holder.secondaryField = (TextView) convertView.findViewById(R.id.event_field_secondary_text_view);
            holder.tertiaryField = (TextView) convertView.findViewById(R.id.event_field_tertiary_text_view);
            holder.image = (ImageView) convertView.findViewById(R.id.event_image);
            holder.date = (TextView) convertView.findViewById(R.id.event_date_text_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset recycled row state
        holder.icon.setImageResource(0);
        holder.title.setText(null);
        holder.field.setText(null);
        // By default the primary field and the date are visible, while the secondary field, the
        // tertiary field and the photo are gone. Each case then only reveals the extras it uses.
        // Without this, a recycled marriage row would still show its third line under a clinic
        // event.
        holder.field.setVisibility(View.VISIBLE);
        holder.secondaryField.setText(null);
        holder.secondaryField.setVisibility(View.GONE);
        holder.tertiaryField.setText(null);
        holder.tertiaryField.setVisibility(View.GONE);
        holder.image.setVisibility(View.GONE);
        holder.date.setText(null);
        holder.date.setVisibility(View.VISIBLE);

        // The type value decides which subclass cast is made, so an item whose type does not match
        // its runtime class throws ClassCastException here.
        switch (infoItem.type) {
            case USER_INFO:
                TypeUserInfo typeUserInfo = (TypeUserInfo) infoItem;
                holder.icon.setImageResource(R.drawable.timeline_user_info);
                holder.title.setText(R.string.timeline_user_info_birth_date);
                // combine renders "label: value". Calling toString on birthPlace means a null
                // birthPlace throws NullPointerException before the row is shown.
                holder.field.setText(combine(R.string.timeline_user_info_birth_place, typeUserInfo.birthPlace.toString()));
                System.out.println("typeUserInfo.getDate() " + typeUserInfo.getDate());
                System.out.println("typeUserInfo.getDateDate() " + typeUserInfo.getDateDate());
                holder.date.setText(getDate(typeUserInfo.getDate()));
                holder.date.setVisibility(View.VISIBLE);
                break;
            case USER_CHILDREN:
                TypeUserChildren typeUserChildren = (TypeUserChildren) infoItem;
                holder.icon.setImageResource(R.drawable.timeline_user_children);
                holder.title.setText(R.string.timeline_user_children_birth_date);
                holder.field.setText(typeUserChildren.childFullName);
                holder.date.setText(getDate(typeUserChildren.getDate()));
                holder.date.setVisibility(View.VISIBLE);
                break;
            case USER_DOCUMENT:
                TypeUserDocument typeUserDocument = (TypeUserDocument) infoItem;

                // Passports and other documents share the begin and end icons. They differ only in
                // the title strings, and isBeginDate picks the start or the expiry variant.
                if (typeUserDocument.isPassport()) {

                    if (typeUserDocument.isBeginDate) {
                        holder.icon.setImageResource(R.drawable.time_line_user_document_is_begin);
                        holder.title.setText(R.string.timeline_user_document_title_passport);
                    } else {
                        holder.icon.setImageResource(R.drawable.time_line_user_document_is_end);
                        holder.title.setText(R.string.timeline_user_document_title_passport_end);
                    }

                } else {
                    holder.title.setText(R.string.timeline_user_document_title_id);
                    if (typeUserDocument.isBeginDate) {
                        holder.icon.setImageResource(R.drawable.time_line_user_document_is_begin);
                        holder.title.setText(R.string.timeline_user_document_title_id);
                    } else {
                        holder.icon.setImageResource(R.drawable.time_line_user_document_is_end);
                        holder.title.setText(R.string.timeline_user_document_title_id_end);
                    }

                }

                holder.date.setText(getDate(typeUserDocument.getDate()));
                holder.date.setVisibility(View.VISIBLE);
                // A document row shows its number on the first line and the issuing organisation
                // on the second, which the reset left hidden and is revealed here.
                holder.field.setText(combine(R.string.timeline_user_document_number, typeUserDocument.number));
                holder.secondaryField.setVisibility(View.VISIBLE);
                holder.secondaryField.setText(combine(R.string.timeline_user_document_issuer, typeUserDocument.issueOrgName.toString()));

                break;
            case USER_CLINIC:
                TypeUserClinic typeUserClinic = (TypeUserClinic) infoItem;
                holder.icon.setImageResource(R.drawable.timeline_user_clinic);
                holder.title.setText(R.string.timeline_user_clinic);
                holder.field.setText(combine(R.string.timeline_user_clinic_field_organization, typeUserClinic.clinicName));
                // A clinic row shows no date: the date view is hidden and the organisation and
                // doctor lines take its place.
                holder.date.setVisibility(View.GONE);
                holder.secondaryField.setVisibility(View.VISIBLE);
                holder.secondaryField.setText(combine(R.string.timeline_user_clinic_field_doctor, typeUserClinic.doctorFullName));
                break;
            case USER_PP_CREATED:
                TypeUserPPCreated typeUserPPCreated = (TypeUserPPCreated) infoItem;
                holder.icon.setImageResource(R.drawable.timeline_user_pp_created);
                holder.title.setText(R.string.timeline_user_pp_created);
                // For this creation event only the icon, title and date remain, because the
                // primary line is hidden.
                holder.field.setVisibility(View.GONE);
                holder.date.setText(getDate(typeUserPPCreated.getDate()));
                break;
            case USER_DRIVER_LICENSE:
                TypeUserDriverLicense typeUserDriverLicense = (TypeUserDriverLicense) infoItem;

                if (typeUserDriverLicense.isBeginDate) {
                    holder.icon.setImageResource(R.drawable.timeline_user_driver_license_begin);
                    holder.title.setText(R.string.timeline_user_driver_license);
                } else {
                    holder.icon.setImageResource(R.drawable.timeline_user_driver_license_end);
                    holder.title.setText(R.string.timeline_user_driver_license_end);
                }
                holder.field.setText(combine(R.string.timeline_user_driver_license_number, typeUserDriverLicense.number));

                String categories;
                // Categories are gathered in a fixed order, from A through DE, no matter how the
                // flags were set. For example, categoryB and categoryC1E set to true give "B,
                // C1E". With no flag set, TextUtils.join on the empty list gives "", so the line
                // reads "label: ".
                List<String> list = new LinkedList<String>();

                if (typeUserDriverLicense.categoryA)
                    list.add("A");
                if (typeUserDriverLicense.categoryB)
                    list.add("B");
                if (typeUserDriverLicense.categoryC)
                    list.add("C");
                if (typeUserDriverLicense.categoryD)
                    list.add("D");
                if (typeUserDriverLicense.categoryE)
                    list.add("E");
                if (typeUserDriverLicense.categoryF)
                    list.add("F");
                if (typeUserDriverLicense.categoryA1)
                    list.add("A1");
                if (typeUserDriverLicense.categoryB1)
                    list.add("B1");
                if (typeUserDriverLicense.categoryC1)
                    list.add("C1");
                if (typeUserDriverLicense.categoryD1)
                    list.add("D1");
                if (typeUserDriverLicense.categoryBE)
                    list.add("BE");
                if (typeUserDriverLicense.categoryC1E)
                    list.add("C1E");
                if (typeUserDriverLicense.categoryCE)
                    list.add("CE");
                if (typeUserDriverLicense.categoryD1E)
                    list.add("D1E");
                if (typeUserDriverLicense.categoryDE)
                    list.add("DE");
                categories = TextUtils.join(", ", list);

                holder.field.setText(combine(R.string.timeline_user_driver_license_category, categories));
                holder.date.setText(getDate(typeUserDriverLicense.getDate()));
                break;
            case USER_MBC_CREATED:
                TypeUserMBCCreated typeUserMBCCreated = (TypeUserMBCCreated) infoItem;
                holder.icon.setImageResource(R.drawable.timeline_user_mbc_created);
                holder.title.setText(R.string.timeline_user_mbc);
                // Like the other creation events, this row shows only the icon, title and date.
                holder.field.setVisibility(View.GONE);
                holder.date.setText(getDate(typeUserMBCCreated.getDate()));
                break;
            case USER_PEP_CREATED:

                TypeUserPepCreated typeUserPepCreated = (TypeUserPepCreated) infoItem;
                holder.icon.setImageResource(R.drawable.timeline_user_pep_created);
                holder.title.setText(R.string.timeline_user_pep);
                holder.field.setVisibility(View.GONE);
                holder.date.setText(getDate(typeUserPepCreated.getDate()));
                break;
            case USER_TECH_INSPECTION:
                TypeUserTechInspection typeUserTechInspection = (TypeUserTechInspection) infoItem;

                if (typeUserTechInspection.isBeginDate) {
                    holder.icon.setImageResource(R.drawable.timeline_user_tech_inspection_begin);
                    holder.title.setText(R.string.timeline_user_tech_inspection);
                } else {
                    holder.icon.setImageResource(R.drawable.timeline_user_tech_inspection_end);
                    holder.title.setText(R.string.timeline_user_tech_inspection_end);
                }

                holder.field.setText(combine(R.string.timeline_user_tech_inspection_number, typeUserTechInspection.number));
                holder.secondaryField.setText(combine(R.string.timeline_user_tech_inspection_model, typeUserTechInspection.model));
                holder.secondaryField.setVisibility(View.VISIBLE);
                // The photo view appears only when photo is neither null nor empty. In that case
                // the Base64 text is turned into a bitmap by GlobalUtils. Otherwise the view stays
                // GONE from the reset.
                if (!TextUtils.isEmpty(typeUserTechInspection.photo)) {
                    holder.image.setImageBitmap(GlobalUtils.base64toString(typeUserTechInspection.photo));
                    holder.image.setVisibility(View.VISIBLE);
                }
                holder.date.setText(getDate(typeUserTechInspection.getDate()));
                break;
            case USER_INDIVIDUAL_ENTREPRENEUR:
                TypeUserIndividualEntrepreneur typeUserIndividualEntrepreneur = (TypeUserIndividualEntrepreneur) infoItem;
                holder.icon.setImageResource(R.drawable.timeline_user_individual_enrepreneur);
                holder.title.setText(R.string.timeline_user_individual_entrepreneur);
                holder.field.setText(combine(R.string.timeline_user_individual_entrepreneur_name, typeUserIndividualEntrepreneur.name.toString()));
                holder.date.setText(getDate(typeUserIndividualEntrepreneur.getDate()));
                break;
            case USER_MARRIAGE:
                TypeUserMarriage typeUserMarriage = (TypeUserMarriage) infoItem;
                holder.icon.setImageResource(R.drawable.timeline_user_marriage);
                holder.title.setText(R.string.timeline_user_marriage);
                // A marriage row is the only one that fills all three text lines: registry office,
                // partner name and act number.
                holder.field.setText(combine(R.string.timeline_user_marriage_zags, typeUserMarriage.zags.toString()));
                holder.secondaryField.setText(combine(R.string.timeline_user_marriage_partner_name, typeUserMarriage.partnerName));
                holder.secondaryField.setVisibility(View.VISIBLE);
                holder.tertiaryField.setText(combine(R.string.timeline_user_marriage_act_number, typeUserMarriage.actNumber));
                holder.tertiaryField.setVisibility(View.VISIBLE);
                holder.date.setText(getDate(typeUserMarriage.getDate()));
                break;
            case USER_ACCOMMODATION_QUEUE:
                TypeUserAccomodationQueue typeUserAccomodationQueue = (TypeUserAccomodationQueue) infoItem;
                holder.icon.setImageResource(R.drawable.timeline_user_accommodation_queue);
                holder.title.setText(R.string.timeline_user_accomodation_queue);
                // The queue number is shown through combine, so a null number appears as "label:
                // null".
                holder.field.setText(combine(R.string.timeline_user_accomodation_queue_number, typeUserAccomodationQueue.queueNumber));
                holder.date.setText(getDate(typeUserAccomodationQueue.getDate()));
                break;
            // A type with no case of its own gets an empty row with no icon. The primary field and
            // the date stay visible but blank.
            default:
                holder.icon.setImageResource(0);
                holder.title.setText(null);
                holder.field.setText(null);
                holder.date.setText(null);
        }


        return convertView;
    }

    /**
     * The label comes from the string resource and the value is inserted as is. For example, a
     * label of "Number" and a value of "42" give "Number: 42". String.format writes a null value
     * as "null".
     */
    private String combine(int fieldResourceId, String value) {
        return String.format("%s: %s", getContext().getString(fieldResourceId), value);
    }

    /**
     * The long from getDate() is passed to DateUtils with the pattern "dd MMMM, yyyy", which gives
     * a two-digit day, the full month name and a four-digit year.
     */
    private String getDate(long dateLong) {
        return DateUtils.getFormattedDate(dateLong, "dd MMMM, yyyy");
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    /**
     * Holds the seven views of one inflated row so that recycled rows can be refilled without new
     * lookups. It is a non-static inner class, so each holder keeps a reference to the adapter.
     */
    class ViewHolder {
        ImageView icon;
        TextView title;
        TextView field;
        TextView secondaryField;
        TextView tertiaryField;
        ImageView image;
        TextView date;
    }


}
