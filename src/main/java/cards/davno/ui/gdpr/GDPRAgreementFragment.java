/*
 * Shows the consent request: a text naming the app, in which the "Learn more." phrase is a
 * clickable link, plus yes and no controls. Both controls go through consentResult, which forwards
 * the choice only to a host activity that implements GDPRActionListener. The header image and the
 * yes control take the themed color from VisualAttr.
 */
package cards.davno.ui.gdpr;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cards.davno.R;
import cards.davno.ui.VisualAttr;

public class GDPRAgreementFragment extends Fragment {
    private ImageView imageView;
    private TextView tvText;
    private TextView tvYes;
    private TextView tvNo;

    public static GDPRAgreementFragment newInstance() {
        return new GDPRAgreementFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gdpr_agreement, container, false);
        imageView = v.findViewById(R.id.imageView);
        tvText = v.findViewById(R.id.tv_text);
        tvYes = v.findViewById(R.id.tv_yes);
        tvNo = v.findViewById(R.id.tv_no);
        // The view lookups above must come first, because both helpers use those fields.
        colorizeViews();
        prepareViews();
        return v;
    }

    private void colorizeViews(){
        int color = VisualAttr.getActionBarColor(getContext());
        imageView.setBackgroundColor(color);
        tvYes.setBackgroundColor(color);
    }

    private void prepareViews(){
        String mainText = getString(R.string.gdpr_main_text, getApplicationName());
        String linkText = "Learn more.";
        // The link covers the first occurrence of the phrase in the formatted text; a match at
        // index 40 gives a span from 40 to 51.
        int start = mainText.indexOf(linkText);
        int end = start + linkText.length();

        SpannableString text = new SpannableString(mainText);
        URLSpan urlSpan = new URLSpan("https://www.appodeal.com/privacy-policy");
        text.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the URLSpan is drawn but does not respond to taps.
        tvText.setMovementMethod(LinkMovementMethod.getInstance());
        tvText.setText(text);

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consentResult(true);
            }
        });

        // The decline label is upper-cased and underlined along its whole length, so it reads as a
        // text link rather than a button.
        String strTextNo = getString(R.string.gdpr_disagree).toUpperCase();
        SpannableString spannableTextNo = new SpannableString(strTextNo);
        spannableTextNo.setSpan(new UnderlineSpan(), 0, spannableTextNo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvNo.setText(spannableTextNo, TextView.BufferType.SPANNABLE);
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consentResult(false);
            }
        });
    }

    private String getApplicationName() {
        Context context = getContext();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the manifest label is a literal string, held in nonLocalizedLabel;
        // otherwise the resource is resolved for the current locale.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    private void consentResult(boolean consent){
        FragmentActivity activity = getActivity();
        // A detached fragment, or a host that is not a GDPRActionListener, drops the click without
        // any effect.
        if (activity != null && activity instanceof GDPRActionListener) {
            GDPRActionListener listener = (GDPRActionListener) activity;
            listener.onConsentResult(consent);
        }
    }
}
