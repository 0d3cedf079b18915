package com.fenvivan.ottplaz.epg;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.fenvivan.ottplaz.binding.EpgFragmentBinding;
import com.fenvivan.ottplaz.utils.ConfigStore;

import java.util.ArrayList;
import java.util.List;

public class EpgFragment extends Fragment {

    private EpgFragmentBinding binding;
    private EpgSourceAdapter adapter;
    private EpgViewModel viewModel;

    /**
     * Both observers are registered with the owner returned by getViewLifecycleOwner(), so updateList and showLoading
     * run each time the view model publishes.
     */
    private void observeViewModel() {

        viewModel.getEpgSources().observe(this.getViewLifecycleOwner(), this::updateList);
        viewModel.getLoading().observe(this.getViewLifecycleOwner(), this::showLoading);
    }

    /**
     * A null value is ignored. While loading, the empty view and the list are both hidden so only
     * the spinner shows. When loading ends, updateList decides which of them to show.
     */
    private void showLoading(Boolean loading)   {

        if (loading == null)    { return; }

        binding.epgSourceLoadingSpinner.setVisibility(loading ? View.VISIBLE : View.GONE);

        if (loading) {
            binding.epgSourceEmptyView.setVisibility(View.GONE);
            binding.epgSourceList.setVisibility(View.GONE);
        }
    }

    /**
     * Every path ends with finishLoading, including a null list or a null getContext(), so loading is
     * finished whether or not the list is applied.
     */
    private void updateList(List<EpgSource> list)    {

        if (list == null || getContext() == null)    {

            viewModel.finishLoading();
            return;
        }

        // Show or hide empty view and list recyclerview
        binding.epgSourceEmptyView.setVisibility(
                list.isEmpty() ? View.VISIBLE : View.GONE);
        // The list is hidden when it is empty, so only the empty view shows.
        binding.epgSourceList.setVisibility(
                list.isEmpty() ? View.GONE : View.VISIBLE);

        adapter.updateSources(list);

        // Update the sources count
        ConfigStore.setEpgSourcesCount(list.size());

        viewModel.finishLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = EpgFragmentBinding.inflate(inflater, container, false);

        return binding.getRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup the recyclerview if fragment inside a valid context
        if (getContext() != null) {

            // Create the layout manager and add it to the list
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            binding.epgSourceList.setLayoutManager(layoutManager);

            // Add a separator between items, none after the last one
            binding.epgSourceList.addItemDecoration(new DividerItemDecoration(
                    getContext(), layoutManager.getOrientation()) {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                              RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    if (position == state.getItemCount() - 1) { outRect.setEmpty(); }
                    else    { super.getItemOffsets(outRect, view, parent, state); }
                }
            });

            adapter = new EpgSourceAdapter(getContext(), new ArrayList<>());
            binding.epgSourceList.setAdapter(adapter);
        }

        // Create the view model and add observers if fragment inside an activity
        if (getActivity() != null) {

            viewModel = new ViewModelProvider(this).get(EpgViewModel.class);

            // Load the sources
            viewModel.loadSources();

            observeViewModel();
        }

    }
}
