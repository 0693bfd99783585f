/*
 * Hosts a ContactsFragment in R.id.content and passes it the user string it receives. The string
 * arrives under CurrentUserStateActivity.EXTRA_MESSAGE and is handed to the fragment under this
 * class's own EXTRA_MESSAGE key.
 */
package com.example.longunion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.example.longunion.Fragment.ContactsFragment;
import com.example.longunion.R;

public class KaoQingSearchActivity extends AppCompatActivity {

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    // 各月天数（平年）
    public static final int[] dayOfMonthLs = {31,28,31,30,31,30,31,31,30,31,30,31};
    /**
     * Main2Activity uses this same key when it builds a ContactsFragment, so the fragment reads
     * one argument name under both hosts.
     */
    public static final String EXTRA_MESSAGE = "com.example.longunion.KaoQingSearchActivity.MESSAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kaoqing_search);
        Intent intent =getIntent();
        String userStr=intent.getStringExtra(CurrentUserStateActivity.EXTRA_MESSAGE);

        ContactsFragment selfSearch=new ContactsFragment();
        Bundle bd=new Bundle();
        bd.putString(EXTRA_MESSAGE, userStr);
        selfSearch.setArguments(bd);
        // 用FragmentManager加载Fragment
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content, selfSearch);
        transaction.commit();
    }
}
