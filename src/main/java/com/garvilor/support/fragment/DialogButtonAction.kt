/*
 * Supplies a button action for the custom dialog that does nothing when pressed.
 */
package com.garvilor.support.fragment

import com.garvilor.support.tools.CustomDialog

class DialogButtonAction : CustomDialog.ButtonAction {
    override fun buttonAction() {
    }
}
