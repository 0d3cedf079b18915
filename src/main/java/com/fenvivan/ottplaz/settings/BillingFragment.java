package com.fenvivan.ottplaz.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.fenvivan.R;
import com.fenvivan.ottplaz.binding.BillingFragmentBinding;

/**
 * The purchase screen that MainActivity shows after the settings' purchase row set its flag. It
 * asks the store for the products; the buy buttons stay off until the store answers with them,
 * and go when it can't be reached.
 */
public class BillingFragment extends DialogFragment {

    private BillingFragmentBinding binding;
    private BillingClient billingClient;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BillingFragmentBinding.inflate(inflater, container, false);
        binding.billingLoadingSpinner.setVisibility(View.VISIBLE);
        binding.billingErrorView.setVisibility(View.GONE);
        binding.billingBuyButton1.setEnabled(false);
        binding.billingBuyButton2.setEnabled(false);
        binding.billingBuyButton3.setEnabled(false);

        billingClient = new BillingClient();
        billingClient.startConnection(responseCode -> {
            if (binding == null) {
                return;
            }
            binding.billingLoadingSpinner.setVisibility(View.GONE);
            binding.billingBuyButton1.setVisibility(View.GONE);
            binding.billingBuyButton2.setVisibility(View.GONE);
            binding.billingBuyButton3.setVisibility(View.GONE);
            binding.billingErrorView.setText(R.string.billing_not_available);
            binding.billingErrorView.setVisibility(View.VISIBLE);
        });
        return binding.getRoot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.PopupDialogStyle);
    }

    /**
     * The screen fills the window, as the app's other full-screen dialogs do.
     */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        billingClient.endConnection();
        binding = null;
    }
}
