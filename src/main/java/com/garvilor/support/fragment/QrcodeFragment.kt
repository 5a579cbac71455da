/*
 * Inflates the QR code layout and wires only the action bar's left icon, which goes back. No
 * argument is read here.
 */
package com.garvilor.support.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garvilor.support.R
import com.garvilor.support.view.CustomActionBar

/**
 * The QR code screen that the catalogue opens with "productId".
 */
class QrcodeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_qrcode, container, false)
        // onBackPressed comes from BaseFragment; BackTest expects it to return to the product
        // list.
        view.findViewById<CustomActionBar>(R.id.customActionBar).setOnLeftIconClickListener { onBackPressed() }
        return view
    }
}
