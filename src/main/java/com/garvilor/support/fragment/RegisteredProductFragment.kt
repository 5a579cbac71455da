/*
 * Shows the signed-in user's registered products as a list or grid, rebuilding it on every resume.
 * Arguments set the column count, the screen to return to and whether the rating prompt should be
 * armed. onResume shows a progress dialog, queries the products and clears and refills the shared
 * ProductItems store from each result map before giving it to the adapter. When the query returns,
 * the empty-state view, the rating prompt and a one-time thank-you after the web form are handled.
 */
package com.garvilor.support.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.garvilor.support.R
import com.garvilor.support.activity.MainActivity
import com.garvilor.support.adapter.ProductAdapter
import gc.QueryCallback
import hc.ProductItems
import com.garvilor.support.databinding.FragmentRegisteredProductBinding

/**
 * A fragment representing a list of Items.
 */
class RegisteredProductFragment : BaseFragment() {
    private var columnCount = 1
    private var registerProductList : List<*>? = null
    private lateinit var binding : FragmentRegisteredProductBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {

            if (containsKey(ARG_PREFRAGMENT)) {
                preFragment = getString(ARG_PREFRAGMENT)
            }

            // getInt returns 0 when the key is absent, which later selects the single-column
            // layout.
            columnCount = getInt(ARG_COLUMN_COUNT)

            getStringArrayList("UserRegisteredList")?.let {
                registerProductList = it
            }
            // Arms the rating timer only when the stored value is exactly 1: it becomes the
            // current time, so isRatingTime is true from then on.
            if (containsKey("RatingStart")
                && sharedPreferences.getNextTimeRatingTimestamp() == 1L) {
                sharedPreferences.setNextTimeRatingTimestamp(System.currentTimeMillis())
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRegisteredProductBinding.inflate(inflater, container, false)

        // The left action-bar icon is hidden; navigation goes through the new-register button and
        // the right icon.
        binding.customActionBar.leftIconView.visibility = View.GONE

        binding.btNewRegister.setOnClickListener {
            findNavController().navigate(R.id.action_registeredProductFragment_to_productListFragment)
        }

        binding.customActionBar.rightIconView.setOnClickListener {
            findNavController().navigate(R.id.action_registeredProductFragment_to_accountFragment)
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // The progress dialog stays up until the query callback dismisses it, whether or not data
        // came back.
        mCustomDialog?.showProgressDialog(0)

        mActivity.garvilorFirebaseApi.queryUserRegisteredProductList(object : QueryCallback {
            override fun complete(result: Any?, error: Any?) {
                mCustomDialog?.dismiss()
                // A null result shows the empty view and leaves any list already shown unchanged.
                if (result == null) {
                    binding.llNoProduct.visibility = View.VISIBLE
                    return
                }
                with(binding.list) {
                    // Replaces the list taken from the arguments, so the query result is what gets
                    // displayed.
                    registerProductList = result as List<*>
                    layoutManager = when {
                        // For example, columnCount 2 gives a two-column grid, while 0 or 1 gives a
                        // vertical list.
                        columnCount <= 1 -> LinearLayoutManager(context)
                        else -> GridLayoutManager(context, columnCount)
                    }
                    // ProductItems is a shared store, so it is cleared first; otherwise each
                    // resume would add the same products again. Every element must be a Map for
                    // the cast to hold.
                    ProductItems.ITEMS.clear()
                    registerProductList?.forEach {
                        ProductItems.addItem(it as Map<*, *>)
                    }

                    if (ProductItems.ITEMS.size != 0) {
                        binding.llNoProduct.visibility = View.GONE
                        adapter = ProductAdapter(ProductItems.ITEMS)
                    } else {
                        binding.llNoProduct.visibility = View.VISIBLE
                    }

                    // A screen already left has no activity; the prompt then waits for the next visit.
                    if (isRatingTime()) {
                        (activity as? MainActivity)?.let { mCustomDialog?.showRatingStartDialog(it) }
                    }
                }

                if (preFragment == "WebFormFragment") {
                    mCustomDialog?.showFinishDialog(R.string.FeedbackTKSMes,null)
                    // Cleared so the thank-you dialog appears only on the first resume after
                    // returning from the web form.
                    preFragment = null
                }
            }
        })
    }

    companion object {
        private const val TAG = "RegisteredProductFragme"
        const val ARG_COLUMN_COUNT = "column-count"
        @JvmStatic
        fun newInstance(columnCount: Int): RegisteredProductFragment {
            return RegisteredProductFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
        }
    }
}
