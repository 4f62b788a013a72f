/*
 * Shows the result of the consent choice, with text picked by the consent flag passed in its
 * arguments. A close control asks the host activity, through GDPRActionListener.onCloseClick, to
 * finish the flow. The flag travels in the arguments bundle, so it survives recreation of the
 * fragment.
 */
package cards.davno.ui.gdpr;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cards.davno.R;
import cards.davno.ui.VisualAttr;

public class GDPRResultFragment extends Fragment {
    private ImageView imageView;
    private TextView tvText;
    private TextView tvClose;
    private View layClose;
    private boolean consent;

    public static GDPRResultFragment newInstance(boolean consent) {

        Bundle args = new Bundle();
        // Stored under the "consent" key that onCreate reads back.
        args.putBoolean("consent", consent);

        GDPRResultFragment fragment = new GDPRResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the flag keeps its default of false, so the decline text is shown.
        if(args!=null) consent = args.getBoolean("consent");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gdpr_result, container, false);
        imageView = v.findViewById(R.id.imageView);
        tvText = v.findViewById(R.id.tv_text);
        tvClose = v.findViewById(R.id.tv_close);
        layClose = v.findViewById(R.id.ll_button_close);
        colorizeViews();
        prepareViews();
        return v;
    }

    private void colorizeViews(){
        int color = VisualAttr.getActionBarColor(getContext());
        imageView.setBackgroundColor(color);
    }

    private void prepareViews(){
        // Lets any links in the two string resources respond to taps.
        tvText.setMovementMethod(LinkMovementMethod.getInstance());
        if (consent){
            tvText.setText(getString(R.string.gdpr_agree_text));
        } else {
            tvText.setText(getString(R.string.gdpr_disagree_text));
        }

        String strTextClose = getString(R.string.gdpr_close).toUpperCase();
        SpannableString spannableTextActionClose = new SpannableString(strTextClose);
        // The underline spans the whole upper-cased label.
        spannableTextActionClose.setSpan(new UnderlineSpan(), 0, spannableTextActionClose.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvClose.setText(spannableTextActionClose);

        // The listener is on the enclosing layout rather than the label, so the whole row is the
        // touch target.
        layClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // Same guard as in the agreement fragment: with no listening host, nothing
                // happens.
                if (activity != null && activity instanceof GDPRActionListener) {
                    GDPRActionListener listener = (GDPRActionListener) activity;
                    listener.onCloseClick();
                }
            }
        });
    }
}
