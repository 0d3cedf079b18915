package com.fenvivan.ottplaz.playlists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenvivan.ottplaz.binding.PlaylistBinding;
import com.fenvivan.ottplaz.utils.decoration.ListDividerDecoration;

import java.util.ArrayList;
import java.util.List;

// Used for managing Playlist fragment interactions.
public class PlaylistFragment extends Fragment {

    private PlaylistViewModel viewModel;
    private PlaylistAdapter adapter;
    private PlaylistBinding binding;

    // Sets up the list and starts loading playlists.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets recycler view and adapter.
        if (getActivity() != null) {
            // Assigning LinearLayoutManager to Recycler View
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            binding.playlistList.setLayoutManager(manager);
            // Adding a divider decoration for the list
            binding.playlistList.addItemDecoration(new ListDividerDecoration(getActivity(),
                    manager.getOrientation(), false));
            // The adapter starts with an empty list. Rows arrive later through replacePlaylists.
            adapter = new PlaylistAdapter(getActivity(), new ArrayList<>(), 0);
            binding.playlistList.setAdapter(adapter);
        }
        // Sets viewModel and starts loading data.
        if (getActivity() != null) {
            // Both setup blocks depend on the same getActivity() check. When it returns null, adapter and
            // viewModel both stay unset.
            viewModel = new ViewModelProvider(this).get(PlaylistViewModel.class);
            viewModel.loadPlaylists();
            observeViewModel();
        }
    }

    // Call for the fragment to instantiate its user interface view.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PlaylistBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    // Resets binding view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    // Observes view model live data updates.
    private void observeViewModel() {
        // Playlist and loading updates are bound to getViewLifecycleOwner(), each to its own handler.
        viewModel.getPlaylists().observe(getViewLifecycleOwner(), this::bindPlaylists);
        viewModel.getLoading().observe(getViewLifecycleOwner(), this::updateLoading);
    }

    // Updates UI with loading data.
    private void updateLoading(Boolean isLoading) {
        // A null value is ignored and leaves visibility unchanged.
        if (isLoading == null) {
            return;
        }
        binding.loadingSpinner.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (isLoading) {
            // While loading, both the list and the empty view are hidden so only the spinner
            // shows. bindPlaylists decides what becomes visible afterwards.
            binding.emptyView.setVisibility(View.GONE);
            binding.playlistList.setVisibility(View.GONE);
        }
    }

    // Binds playlist list data into adapter.
    private void bindPlaylists(List playlists) {
        // Null data, or getContext() returning null, still ends the loading state without touching the
        // views.
        if (playlists == null || getContext() == null) {
            // Refreshing is finished.
            viewModel.stopLoading();
            return;
        }
        // If playlist is empty, show EmptyView ui elements.
        binding.emptyView.setVisibility(playlists.isEmpty() ? View.VISIBLE : View.GONE);
        // Filling the list; it is hidden when it is empty, so only the empty view shows.
        binding.playlistList.setVisibility(playlists.isEmpty() ? View.GONE : View.VISIBLE);
        // stopLoading follows in both branches, so every delivery ends loading.
        adapter.replacePlaylists(playlists);
        // Refreshing is finished.
        viewModel.stopLoading();
    }

}
