package com.velnevik.siruab_android_2018.customersupport

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.containers.AddSupportListActivity
import com.velnevik.siruab_android_2018.services.adapter.AddSupportMenuAdapter

/**
 * Lets the user choose what to file: one tile per entry of R.array.addSupportMenuList (problem
 * support, request/recommendation). A tile opens AddSupportListActivity with its text as "KeyWord"
 * and closes this menu, so the list's finish returns to the screen that opened the menu.
 */
class AddSupportMenu : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_support_menu)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val items = arrayListOf(*resources.getStringArray(R.array.addSupportMenuList))
        findViewById<RecyclerView>(R.id.add_support_menu_recyclerview).apply {
            layoutManager = GridLayoutManager(this@AddSupportMenu, 2)
            adapter = AddSupportMenuAdapter(this@AddSupportMenu, resources.displayMetrics, items) { keyWord ->
                val intent = Intent(this@AddSupportMenu, AddSupportListActivity::class.java)
                intent.putExtra("KeyWord", keyWord)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
