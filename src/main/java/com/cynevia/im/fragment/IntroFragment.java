package com.cynevia.im.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevia.im.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link IntroFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link IntroFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IntroFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_TITLE = "title";
    /**
     * Argument keys shared by newInstance and onCreate. Values kept in the arguments Bundle are
     * restored when the framework recreates the fragment.
     */
    private static final String ARG_DESC = "desc";
    private static final String ARG_BG_COLOR = "bgcolor";
    private static final String ARG_IMAGE = "img";

    private String title,desc,bgColor;
    private int imageRes;

    TextView titleView, descView;
    ImageView imageView;

    private OnFragmentInteractionListener listener;

    public IntroFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment IntroFragment.
     */
    public static IntroFragment newInstance(String title, String desc, String bgColor, int imageRes) {
        // bgColor is a color string for Color.parseColor, and imageRes is a drawable resource
        // id.
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESC, desc);
        args.putString(ARG_BG_COLOR, bgColor);
        args.putInt(ARG_IMAGE, imageRes);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.title = getArguments().getString(ARG_TITLE);
            this.desc = getArguments().getString(ARG_DESC);
            this.bgColor = getArguments().getString(ARG_BG_COLOR);
            // getInt gives 0 when the image argument is missing.
            this.imageRes = getArguments().getInt(ARG_IMAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        titleView = (TextView) view.findViewById(R.id.textView_intro_title);
        descView = (TextView) view.findViewById(R.id.textView_intro_desc);
        imageView = (ImageView) view.findViewById(R.id.imageView_intro);
        // Only a title equal to "Cynevia Messenger", ignoring case, keeps the layout's scale type.
        // A null title also gets CENTER_INSIDE, since the literal is the receiver.
        if (!"Cynevia Messenger".equalsIgnoreCase(title))
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // parseColor throws on a malformed or null color. The text and image calls then run after
        // it in the same try, so a bad color also leaves the title, description and image unset.
        try {
            view.setBackgroundColor(Color.parseColor(bgColor));
            titleView.setText(title);
            descView.setText(desc);
            imageView.setImageResource(imageRes);
        } catch (Exception ex) {
            // do nothing
        }
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the interface, rather than failing later at
        // a button press.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed after detach does nothing.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
