/*
 * Lists the participants of a legal entity, one row per participant showing bin, rnn, registration
 * number, name and participant type. Each field has a label, a value and a divider line, which are
 * shown or hidden together depending on whether the value is null. The name is taken from ruText
 * or kkText depending on the app's language string, and the participant type code is mapped to a
 * localized title. The list either starts empty or is supplied by the caller. It can be grown with
 * add or replaced with setItems, and both refresh the list.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.LegalEntityParticipants;

public class LegalParticipantsAdapter extends BaseAdapter {

    private Context mContext;
    private List<LegalEntityParticipants> mListLegalParticipant;

    /**
     * Caches the row's views; each field has a value view, a label view and a divider line.
     */
    private static class LegalParticipantViewHolder {
        TextView binTextView, binLabelTextView, rnnTextView, rnnLabelTextView, regNumberTextView,
                regNumberLabelTextView, nameTextView, nameLabelTextView, participantTypeTextView,
                participantTypeLabelTextView;
        View binLine, rnnLine, regNumberLine, nameLine, participantTypeLine;
    }

    public LegalParticipantsAdapter(Context context) {
        this.mContext = context;
        // Starts with a fresh empty list so add works before any items are set.
        mListLegalParticipant = new ArrayList<LegalEntityParticipants>();
    }

    public LegalParticipantsAdapter(Context context, List<LegalEntityParticipants> list ) {
        this.mContext = context;
        // The caller's list is kept by reference, so add also changes that list.
        mListLegalParticipant = list;
    }

    public void add( LegalEntityParticipants list ){
        mListLegalParticipant.add(list);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mListLegalParticipant.size();
    }

    @Override
    public LegalEntityParticipants getItem(int position) {
        return mListLegalParticipant.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    public void setItems(List<LegalEntityParticipants> list){
        // Replaces the list reference; later add calls append to this new list.
        this.mListLegalParticipant = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LegalParticipantViewHolder viewHolder;
        LegalEntityParticipants legalEntityParticipants = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_legal_participant, parent, false);
            viewHolder = new LegalParticipantViewHolder();
            viewHolder.binTextView = (TextView) convertView.findViewById(R.id.bin_textview);
            viewHolder.binLabelTextView = (TextView) convertView.findViewById(R.id.bin_label_textview);
            viewHolder.binLine = convertView.findViewById(R.id.bin_line);
            viewHolder.rnnTextView = (TextView) convertView.findViewById(R.id.rnn_textview);
            viewHolder.rnnLabelTextView = (TextView) convertView.findViewById(R.id.rnn_label_textview);
            viewHolder.rnnLine = convertView.findViewById(R.id.rnn_line);
            viewHolder.regNumberTextView = (TextView) convertView.findViewById(R.id.reg_number_textview);
            viewHolder.regNumberLabelTextView = (TextView) convertView.findViewById(R.id.reg_number_label_textview);
            viewHolder.regNumberLine = convertView.findViewById(R.id.reg_number_line);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_textview);
            viewHolder.nameLabelTextView = (TextView) convertView.findViewById(R.id.name_label_textview);
            viewHolder.nameLine = convertView.findViewById(R.id.name_line);
            viewHolder.participantTypeTextView = (TextView) convertView.findViewById(R.id.participant_type_textview);
            viewHolder.participantTypeLabelTextView = (TextView) convertView.findViewById(R.id.participant_type_label_textview);
            viewHolder.participantTypeLine = convertView.findViewById(R.id.participant_type_line);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LegalParticipantViewHolder) convertView.getTag();
        }

        hideNullValues(legalEntityParticipants.bin, viewHolder.binLabelTextView, viewHolder.binTextView, viewHolder.binLine);
        hideNullValues(legalEntityParticipants.rnn, viewHolder.rnnLabelTextView, viewHolder.rnnTextView, viewHolder.rnnLine);
        hideNullValues(legalEntityParticipants.regNumber, viewHolder.regNumberLabelTextView, viewHolder.regNumberTextView, viewHolder.regNumberLine);

        // Any language string other than RU, in any letter case, selects kkText.
        if(mContext.getString(R.string.language).equalsIgnoreCase("RU")){
            hideNullValues(legalEntityParticipants.name.ruText, viewHolder.nameLabelTextView, viewHolder.nameTextView, viewHolder.nameLine);
        }else{
            hideNullValues(legalEntityParticipants.name.kkText, viewHolder.nameLabelTextView, viewHolder.nameTextView, viewHolder.nameLine);
        }

        String participantTypeName = legalEntityParticipants.participantType;
        String participantName;
        // Matching ignores case. Any other value, including unknown codes, gets the head title, so
        // participantName is never null and this field is always visible.
        if (participantTypeName.equalsIgnoreCase("BOTH")) {
            participantName = mContext.getString(R.string.title_participantType_both);
        }else if (participantTypeName.equalsIgnoreCase("FOUNDER")) {
            participantName = mContext.getString(R.string.title_participantType_founder);
        }else participantName = mContext.getString(R.string.title_participantType_head);
        hideNullValues(participantName, viewHolder.participantTypeLabelTextView, viewHolder.participantTypeTextView, viewHolder.participantTypeLine);

        return convertView;
    }

    /**
     * Only null hides the three views; an empty string is still shown as a visible, empty value.
     * Visibility is set in both branches because a recycled row may be in either state.
     */
    private void hideNullValues(String text, TextView header, TextView textView, View view){
        if(text == null){
            header.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }else{
            header.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

}
