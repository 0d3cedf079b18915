package com.fenvivan.ottplaz.epg;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.c0;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.g_2;

import com.fenvivan.ottplaz.binding.EpgFragmentBinding;
import com.fenvivan.ottplaz.utils.AppSettings2;

import java.util.ArrayList;
import java.util.List;

public class EpgFragment extends Fragment {

    private EpgFragmentBinding binding;
    private EpgSourceAdapter adapter;
    private EpgViewModel viewModel;

    /**
     * Both observers are registered with the owner returned by e0(), so updateList and showLoading
     * run each time the view model publishes.
     */
    private void observeViewModel() {

        viewModel.getEpgSources().h(this.e0(), this::updateList);
        viewModel.getLoading().h(this.e0(), this::showLoading);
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
     * Every path ends with finishLoading, including a null list or a null G(), so loading is
     * finished whether or not the list is applied.
     */
    private void updateList(List<EpgSource> list)    {

        if (list == null || G() == null)    {

            viewModel.finishLoading();
            return;
        }

        // Show or hide empty view and list recyclerview
        binding.epgSourceEmptyView.setVisibility(
                list.isEmpty() ? View.VISIBLE : View.GONE);
        // The list stays visible even when it is empty; in that case the empty view shows
        // alongside it.
        binding.epgSourceList.setVisibility(View.VISIBLE);

        adapter.updateSources(list);

        // Update the sources count
        AppSettings2.setEpgSourcesCount(list.size());

        viewModel.finishLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = EpgFragmentBinding.inflate(inflater, container, false);

        return binding.getRootView();
    }

    @Override
    public void C0() {
        super.C0();
        binding = null;
    }

    @Override
    public void r0(Bundle savedInstanceState) {
        super.r0(savedInstanceState);

        // Setup the recyclerview if fragment inside a valid context
        if (G() != null) {

            // Create the layout manager and add it to the list
            LinearLayoutManager layoutManager = new LinearLayoutManager(G());
            binding.epgSourceList.setLayoutManager(layoutManager);

            // Add a separator between items, none after the last one
            binding.epgSourceList.h(new g_2(
                    G(), layoutManager.y2()) {
                @Override
                public void g(Rect outRect, View view, RecyclerView parent,
                              RecyclerView.z state) {
                    int position = parent.g0(view);
                    if (position == state.c() - 1) { outRect.setEmpty(); }
                    else    { super.g(outRect, view, parent, state); }
                }
            });

            adapter = new EpgSourceAdapter(G(), new ArrayList<>());
            binding.epgSourceList.setAdapter(adapter);
        }

        // Create the view model and add observers if fragment inside an activity
        if (z() != null) {

            viewModel = new c0(this).a(EpgViewModel.class);

            // Load the sources
            viewModel.loadSources();

            observeViewModel();
        }

    }
}
