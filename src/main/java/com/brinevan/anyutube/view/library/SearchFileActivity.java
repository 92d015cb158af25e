/*
 * Searches the library as the user types and lists the matching files; tapping one hands it to
 * MainActivity to play. The results list is given to the adapter by reference, so each text change
 * clears and refills that same list and then notifies the adapter. Click positions index into the
 * same list, so a tapped row matches what is on screen.
 */
package com.brinevan.anyutube.view.library;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinevan.anyutube.DataBaseManager;
import com.brinevan.anyutube.MainActivity;
import com.brinevan.anyutube.R;
import com.brinevan.anyutube.entity.BaseMultiEntity;
import com.brinevan.anyutube.entity.LibraryFileItem;
import com.brinevan.anyutube.view.base.KyoBaseActivity;

import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the library's files by name as the user types; a tapped result plays or opens as in the
 * Library.
 */
public class SearchFileActivity extends KyoBaseActivity {

    @ViewInject(R.id.et_search)
    private EditText mEtSearch;

    @ViewInject(R.id.recycler_view)
    private RecyclerView mRv;

    /**
     * Shared with the adapter below; it is only changed in place, because the adapter keeps this
     * exact list object.
     */
    private final List<BaseMultiEntity> results = new ArrayList<>();
    private final LibraryAdapter adapter = new LibraryAdapter(results);

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_file;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.setAdapter(adapter);
        // Casts the tapped entry to LibraryFileItem, so the list must hold only those;
        // MainActivity.Instance() has to exist when a result is tapped.
        adapter.setOnItemClickListener((quickAdapter, view, position) ->
                MainActivity.Instance().playFile((LibraryFileItem) results.get(position)));
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                results.clear();
                // Empty text skips the database query, so clearing the field leaves no results on
                // screen.
                if (s.length() > 0) {
                    // Runs the query synchronously on the UI thread with the whole current text,
                    // once per edit.
                    results.addAll(DataBaseManager.Instance(SearchFileActivity.this).searchLibrary(s.toString()));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
