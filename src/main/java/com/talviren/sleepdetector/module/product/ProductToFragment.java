package com.talviren.sleepdetector.module.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.talviren.sleepdetector.R;

/**
 * One page of the product introduction.
 */
public class ProductToFragment extends Fragment {

    private static final int[] PAGES = {R.drawable.product_to_1, R.drawable.product_to_2, R.drawable.product_to_3};

    public static Fragment newInstance(int position) {
        ProductToFragment fragment = new ProductToFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(PAGES[getArguments().getInt("position")]);
        return imageView;
    }
}
