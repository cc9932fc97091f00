/*
 * Lists the certificates of one certificate request, taken from the fragment arguments, through
 * CertificateRequestAdapter, with the activity's tabs hidden. A tap opens
 * CertificateRequestSendEmailFragment in the main container only when the tapped row's send-email
 * layout is visible. The key, program and tapped certificate are passed on, and the back stack
 * returns here.
 */
package com.melralor.es.ue.certificate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.es.ue.R;
import com.melralor.es.ue.certificate.model.RequestVO;

/**
 * The certificates of one request (CertificateRequestAdapter). A delivered certificate with its
 * documents shows "send by e-mail"; tapping it opens CertificateRequestSendEmailFragment.
 */
public class CertificateRequestDetailFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {

    private static final String SCREEN_NAME = "CERTIFICATE REQUEST DETAIL";
    private CertificateRequestAdapter mAdapter;
    private String key, programId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.certificate_request_detail_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        // The send-email screen hides the tabs too. CertificateRequestListFragment's onResume
        // shows them again.
        getActivity().findViewById(R.id.tabs).setVisibility(View.GONE);

        // The arguments must be present and must carry the request, because
        // request.getCertificates() is called with no null check.
        Bundle bundle = getArguments();
        key = (String) bundle.get("com.melralor.key");
        programId = (String) bundle.get("programId");
        RequestVO request = (RequestVO) bundle.get(CertificateConstants.KEY_CERTIFICATE_REQUESTED);

        mAdapter = new CertificateRequestAdapter(getActivity(), request.getCertificates());
        // Besides its certificates, the adapter also receives the whole request.
        mAdapter.setRequestVO(request);
        ListView listView = (ListView) view.findViewById(R.id.certificates_request_detail_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row's own send-email layout is the gate. Whatever makes it visible in the adapter
        // also decides which rows can be tapped through.
        if (view.findViewById(R.id.send_email_certificate_layout).getVisibility() != View.VISIBLE) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.melralor.key", key);
        bundle.putSerializable("programId", programId);
        // The send-email fragment casts this item to CertificateRequestVO.
        bundle.putSerializable(CertificateConstants.KEY_CERTIFICATE_SEND_EMAIL, mAdapter.getItem(i));
        CertificateRequestSendEmailFragment fragment = new CertificateRequestSendEmailFragment();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, fragment);
        // Pressing back pops this transaction and returns to the request detail.
        transaction.addToBackStack("CERTIFICATE SEND EMAIL");
        transaction.commit();
    }
}
