/*
 * Displays one customer-service entry, passed in the intent as a CustomerDetailModel under
 * EXTRA_Content, in a single-column list with a static header view. onCreate sets the layout,
 * styles the action bar with an Up button, and then builds the list. onOptionsItemSelected closes
 * the screen when Up is pressed.
 */
package com.velnevik.siruab_android_2018.productinfo.containers

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.models.CustomerServiceModels.CustomerDetailModel
import com.velnevik.siruab_android_2018.services.adapter.ServiceContentAdapter

class ServiceContentActivtiy : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_item_context)
        setupActionBar()

        setupView()
    }

    private fun setupView() {
        // This is a non-null cast, so starting this activity without a CustomerDetailModel under
        // EXTRA_Content throws here.
        val model = intent.getSerializableExtra("EXTRA_Content") as CustomerDetailModel

        val recyclerview = findViewById<RecyclerView>(R.id.service_item_context_recyclerview)
        val adapter = ServiceContentAdapter(this, model)
        recyclerview.layoutManager = GridLayoutManager(this, 1)
        recyclerview.adapter = adapter

        val headerScanView = LayoutInflater.from(this).inflate(R.layout.recyclerview_activity_service_header, recyclerview, false)
        adapter.setHeaderView(headerScanView)

        // top padding reserves room for the status bar
        recyclerview.setPadding(0, getStatusBarHeight(), 0,0)
    }

    private fun setupActionBar() {
        val ab = supportActionBar
        ab?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.side_nav_bar))
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setDisplayShowHomeEnabled(true)
        ab?.setHomeButtonEnabled(true)
        // Zero elevation removes the shadow beneath the action bar.
        ab?.elevation = 0f
    }

    private fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the platform defines no such dimension, and the padding is
        // then 0. Otherwise the dimension is converted to pixels: for example, 24dp at density 3.0
        // gives 72 pixels.
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                // Up only finishes this activity, which returns to whatever screen started it.
                this.finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }
}
