/*
 * Loads a product catalogue from the Firebase callable "productList" and shows it as a sectioned
 * list, one section per serial, then routes a tapped product to its Android app, a store page, an
 * iOS-only notice or the QR code screen. onCreate reads the column count, onCreateView picks the
 * layout manager and starts the call, and the call's continuation turns the response into sorted
 * ProductSerial objects with getSerials. The result is kept in the companion serialList and
 * mirrored as names in PlaceholderContent.ITEMS before the adapter is built.
 */
package com.garvilor.support.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.Firebase
import com.google.firebase.functions.functions
import com.garvilor.support.R
import com.garvilor.support.adapter.ProductListWithSerialsAdapter
import com.garvilor.support.tools.CustomDialog
import hc.PlaceholderContent
import com.garvilor.support.databinding.FragmentProductListBinding
import jc.ChildProduct
import jc.ProductSerial
import kc.SectionedRecyclerViewAdapter
import kotlinx.coroutines.launch

class ProductListFragment : BaseFragment(), ProductListWithSerialsAdapter.OnProductItemClickListener {

    private lateinit var binding: FragmentProductListBinding
    /**
     * Values of 1 or less give a single-column linear list; larger values give a grid with that
     * many columns.
     */
    private var columnCount = 1

    /**
     * Shows a question dialog with the Apple title and the given message; its button action is
     * empty, so the button only triggers whatever CustomDialog does by itself.
     */
    private fun showIosOnly(message: Int) {
        mCustomDialog?.showCustomDialog(
            image = R.drawable.question,
            title = resources.getString(R.string.QubiiAppleTitle),
            text = resources.getString(message),
            buttonAction = object : CustomDialog.ButtonAction {
                override fun buttonAction() {

                }
            })
    }

    /**
     * Expects data["serials"] to be a map whose values are maps with a String "name" and an
     * optional "childProduct" list; a missing key or wrong type makes a cast throw. The outer keys
     * are dropped, so order comes only from sorting, e.g. values named "Z" and "A" come back as
     * [A, Z].
     */
    fun getSerials(data: Map<*, *>): List<ProductSerial> {
        val serials: MutableList<ProductSerial> = mutableListOf()

        (data["serials"] as Map<*, *>).keys.map {
            val item = (data["serials"] as Map<*, *>)[it] as Map<*, *>
            val serialName = item["name"] as String
            val childProducts: MutableList<ChildProduct> = mutableListOf()

            // A serial without "childProduct" still becomes a section, with an empty product list.
            if ((item["childProduct"]) != null) {
                for (child in (item["childProduct"]) as List<Map<*, *>>) {
                    val childProduct = ChildProduct(
                        id = child["id"] as String,
                        name = child["name"] as String,
                        IOSAppId = child["iOSAppId"] as String?,
                        androidBundle = child["androidBundle"] as String?,
                        onlyAndroid = child["onlyAndroid"] as Boolean?,
                        onlyiOS = child["onlyiOS"] as Boolean?,
                    )
                    childProducts.add(childProduct)
                }

                if (childProducts.size > 1)
                    // compareValues on non-null names is plain case-sensitive String order, so
                    // "Zeta" sorts before "alpha".
                    childProducts.sortWith { p0, p1 ->
                        compareValues(p0.name, p1.name)
                    }

            }

            val serial = ProductSerial(
                serialName = serialName,
                childProducts = childProducts
            )
            serials.add(serial)
        }

        // Serials use the same case-sensitive ordering by serialName, and this order becomes the
        // section order in the adapter.
        if (serials.size > 1)
            serials.sortWith { p0, p1 ->
                p0.serialName.compareTo(p1.serialName)
            }

        return serials
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt returns 0 when the key is absent, which the layout choice treats like one
            // column.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentProductListBinding.inflate(inflater, container, false)
        binding.customActionBar.setOnLeftIconClickListener { onBackPressed() }
        val view = binding.root

        // The progress dialog is dismissed at the start of the continuation, on success and on
        // failure alike.
        mActivity.mCustomDialog?.showProgressDialog(tipResId = 0)


        // Set the adapter
        val list = binding.list
        list.layoutManager = when {
            columnCount <= 1 -> LinearLayoutManager(list.context)
            else -> GridLayoutManager(list.context, columnCount)
        }


        lifecycleScope.launch {
            Firebase.functions
                .getHttpsCallable("productList")
                .call(
                    hashMapOf(
                        "language" to mActivity.garvilorFirebaseApi.language,
                    )
                )
                .continueWith { task ->
                    mActivity.mCustomDialog?.dismiss()
                    // A failed call shows the error and leaves the list empty.
                    if (!task.isSuccessful) {
                        mActivity.mCustomDialog?.showErrorDialog(R.string.Error_occurred)
                        return@continueWith
                    }
                    // The callable returns a map with a "serials" map keyed by id.
                    val response = task.result?.data as Map<*, *>
                    // A null result or non-map data makes this cast throw. serialList lives in the
                    // companion, so it is shared by every instance and replaced on each load.
                    serialList = getSerials(response)

                    // Clearing first keeps repeated loads from duplicating names in the shared
                    // ITEMS list.
                    PlaceholderContent.ITEMS.clear()
                    serialList!!.map { item ->
                        PlaceholderContent.addItem(item.serialName)
                    }

                    // With activity null, as after detaching, no adapter is set.
                    activity?.runOnUiThread {
                        // One ProductListWithSerialsAdapter section per serial, each reporting
                        // taps back to this fragment.
                        val adapter = SectionedRecyclerViewAdapter()
                        serialList!!.map { item ->
                            adapter.addSection(
                                ProductListWithSerialsAdapter(
                                    context = list.context,
                                    serialName = item.serialName,
                                    productList = item.childProducts,
                                    mItemClickListener = this@ProductListFragment
                                )
                            )
                        }
                        list.adapter = adapter
                    }
                }
        }
        return view
    }

    /**
     * Checks run in a fixed order: onlyiOS == true wins even when androidBundle is set, then
     * androidBundle, then IOSAppId, and only a product with none of these opens the QR code screen
     * with its id.
     */
    override fun onItemClick(productList: List<ChildProduct>, position: Int) {
        val bundle = bundleOf("productId" to productList[position].id)
        if (productList[position].onlyiOS == true) {
            showIosOnly(R.string.OnlyIOSMes)
        } else {
            val packageName = productList[position].androidBundle
            if (packageName != null) {
                mCustomDialog?.showCustomDialog(image = R.drawable.question,
                    title = if (packageName.contains("qubii", ignoreCase = true)) {
                        resources.getString(R.string.QubiiTitle)
                    } else {
                        null
                    },
                    text = if (packageName.contains("nfcdrive", ignoreCase = true)) {
                        resources.getString(R.string.UseAppForRegistryMes)
                    } else {
                        // For a package such as "x.qubii" this text is QubiiMes filled with the
                        // product name, shown under QubiiTitle.
                        resources.getString(R.string.QubiiMes, productList[position].name)
                    },
                    buttonAction = object : CustomDialog.ConfirmAction {
                        override fun buttonOKAction() {
                            if (mActivity.isAppInstalled(packageName)) {
                                val launchIntent: Intent? =
                                    mActivity.packageManager.getLaunchIntentForPackage(packageName)
                                if (launchIntent != null) {
                                    startActivity(launchIntent)
                                }
                            } else {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.data =
                                    Uri.parse("market://details?id=$packageName")
                                startActivity(intent)
                            }
                        }

                        override fun buttonCancelAction() {

                        }
                    })
            } else if (productList[position].IOSAppId != null) {
                showIosOnly(R.string.QubiiAppleMes)
            } else {
                findNavController().navigate(
                    R.id.action_productListFragment_to_qrcodeFragment,
                    bundle
                )
            }
        }
    }

    companion object {

        /**
         * Holds the last loaded serials for all instances; null until a load succeeds.
         */
        var serialList: List<ProductSerial>? = null
        private const val TAG = "ProductListFragment"

        const val ARG_COLUMN_COUNT = "column-count"

        /**
         * Stores the column count in the arguments so onCreate can read it back.
         */
        @JvmStatic
        fun newInstance(columnCount: Int) =
            ProductListFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }

    /**
     * Long clicks are ignored.
     */
    override fun onLongClick(position: Int) {

    }
}
