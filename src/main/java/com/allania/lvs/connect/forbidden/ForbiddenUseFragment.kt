/*
 * Shows the forbidden-use screen, whose exit text closes the app through
 * WearUtils.app.closeAllAndExit().
 */
package com.allania.lvs.connect.forbidden

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.allania.lvs.connect.databinding.FragmentForbiddenUseBinding
import com.allania.lvs.connect.util.WearUtils

class ForbiddenUseFragment : Fragment() {

    /**
     * Inflated once per fragment instance without a parent, so a recreated view reuses the same
     * root.
     */
    private val binding by lazy { FragmentForbiddenUseBinding.inflate(layoutInflater) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.rootLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.exitText.setOnClickListener {
            onActionClick(it)
        }
    }

    companion object {
        /**
         * The view argument is ignored; any click ends the whole app, not just this fragment.
         */
        fun onActionClick(view: View) {
            WearUtils.app.closeAllAndExit()
        }
    }
}
