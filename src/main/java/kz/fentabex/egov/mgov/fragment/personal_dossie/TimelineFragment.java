/*
 * Loads the user's timeline over the network and shows it in a list, using a ViewFlipper to switch
 * between a progress view, the list and an error message. The first view creation starts
 * `TimelineData.GetTimeline`; its success callback stores the response in a field and then calls
 * `displayContent`. While the fragment instance lives, a recreated view reuses that stored
 * response without a new request. A response code of 100 fills the adapter, and any other code
 * picks an error text. A transport error shows a dialog whose close button finishes the host
 * activity.
 */
package kz.fentabex.egov.mgov.fragment.personal_dossie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.TimelineEventAdapter;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.logic.personal_dossie.TimelineData;
import kz.fentabex.egov.mgov.model.timeline.TimelineResponse;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

public class TimelineFragment extends BaseFragment {


    /**
     * Indexes into the ViewFlipper's children for `setDisplayedChild`, so they must follow the
     * child order in `fragment_timeline`.
     */
    private final int VIEW_PROGRESS = 0;
    private final int VIEW_CONTENT = 1;
    private final int VIEW_ERROR = 2;

    private ViewFlipper         viewFlipper;
    private ListView            timelineEventsListView;

    private TimelineEventAdapter       timelineEventAdapter;

    private TimelineResponse    timelineResponse;
    private TextView            text;

    public static TimelineFragment newInstance() {
        return new TimelineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ViewFlipper itself, so the inflated view is cast and returned
        // directly.
        viewFlipper = (ViewFlipper) inflater.inflate(R.layout.fragment_timeline, container, false);

        // This view holds the message shown when the error child is displayed.
        text = (TextView) viewFlipper.findViewById(android.R.id.text1);

        timelineEventsListView = (ListView) viewFlipper.findViewById(R.id.timelineEventsListView);
        timelineEventAdapter = new TimelineEventAdapter(getActivity());
        timelineEventsListView.setAdapter(timelineEventAdapter);

        return viewFlipper;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null response means nothing has loaded yet, so the progress child shows until the
        // callback arrives. Otherwise the stored response is redrawn without a second request.
        if (timelineResponse == null) {
            viewFlipper.setDisplayedChild(VIEW_PROGRESS);
            requestTimeline();
        } else {
            displayContent();
        }
    }

    private void displayContent() {
        // Only code 100 counts as success. Codes 101, 103, 104 and 105 each map to their own
        // message, and any other code falls back to the retry text. For example, 104 shows
        // `profile_in_bin_invalid`.
        if (timelineResponse.responseInfo.code == 100) {
            viewFlipper.setDisplayedChild(VIEW_CONTENT);
            populateTimeline();
        } else {
            viewFlipper.setDisplayedChild(VIEW_ERROR);
            if (timelineResponse.responseInfo.code == 101) {
                text.setText(R.string.profile_not_found);
            } else if (timelineResponse.responseInfo.code == 103){
                text.setText(R.string.timeline_103);
            } else if(timelineResponse.responseInfo.code == 104) {
                text.setText(R.string.profile_in_bin_invalid);
            } else if(timelineResponse.responseInfo.code == 105) {
                text.setText(R.string.profile_iin_bin_not_found);
            } else {
                text.setText(R.string.title_error_retry);
            }
        }
    }

    private void requestTimeline() {
        TimelineData.GetTimeline(getActivity(),
                new Response.Listener<TimelineResponse>() {
                    @Override
                    public void onResponse(TimelineResponse timelineResponse) {
                        // Stored before displaying so that a later view recreation takes the
                        // cached branch in `onViewCreated`.
                        TimelineFragment.this.timelineResponse = timelineResponse;
                        displayContent();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Closing the error dialog finishes the whole activity rather than leaving
                        // this screen in its progress state.
                        GlobalUtils.handleHttpError(
                                getActivity(),
                                error,
                                new CustomDialog.OnCloseClickListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog) {
                                        getActivity().finish();
                                    }
                                });
                    }
                });
    }

    private void populateTimeline() {
        // The adapter is given the new events and then notified so the list redraws.
        timelineEventAdapter.setData(timelineResponse.timelineInfo);
        timelineEventAdapter.notifyDataSetChanged();
    }

}
