/*
 * Container tab that shows one child fragment at a time in fl_greetings_container. Callers switch
 * between the guide for a bucket and the greeting options by calling the two show methods. Each
 * call replaces whatever child was showing before.
 */
package com.lanbera.anveshijain.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.models.BucketDetails;

/**
 * Greetings tab: shows the greetings guide of a bucket, and after the user enters, the greeting
 * options, one at a time in its container.
 */
public class GreetingsParentFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_greetings_parent, container, false);
    }

    /**
     * replace removes the child that was showing, so the guide and the options never appear
     * together. commitAllowingStateLoss lets the switch happen even after state has been saved,
     * though that change may be lost if the fragment is restored.
     */
    public void showGreetingsGuide(BucketDetails bucketDetails) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_greetings_container, GreetingsGuideFragment.getInstance(bucketDetails))
                .commitAllowingStateLoss();
    }

    public void showGreetingOptions() {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_greetings_container, GreetingOptionsFragment.getInstance())
                .commitAllowingStateLoss();
    }
}
