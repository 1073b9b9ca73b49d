package com.velnevik.siruab_android_2018.product.registration

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent

import androidx.navigation.findNavController

import com.velnevik.siruab_android_2018.R

/**
 * Started by the "/Product/Registration" route. It only hosts the registration navigation graph
 * (start: ProductRegistrationMainFragment); the fragments draw their own header.
 */
class ProductRegistrationActivity : AppCompatActivity() {

    /**
     * Destination shown when the back key went down. If a screen already navigated on that key-down
     * (Warranty, AddProduct and ProductFalse do, and consume it), a back press that follows must not
     * pop again.
     */
    private var backKeyDownDestination: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_registration)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            backKeyDownDestination = findNavController(R.id.nav_host_fragment).currentDestination?.id
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onBackPressed() {
        val navController = findNavController(R.id.nav_host_fragment)
        val keyDownDestination = backKeyDownDestination
        backKeyDownDestination = null
        if (keyDownDestination != null && keyDownDestination != navController.currentDestination?.id) {
            return
        }
        if (!navController.popBackStack()) {
            finish()
        }
    }
}
