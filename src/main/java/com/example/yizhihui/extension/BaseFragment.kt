/*
 * Base fragment whose subclasses must set layoutResource before onCreateView runs; that method
 * inflates it, keeps the root in parentView and its context in context2, and getView then looks up
 * children inside that root.
 */
package com.example.yizhihui.extension

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

open class BaseFragment : Fragment(), View.OnClickListener {

    var layoutResource: Int = 0
    protected var parentView: View? = null
    protected var context2: Context? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        parentView = inflater.inflate(layoutResource, container, false)
        context2 = parentView?.context
        return parentView
    }

    protected fun <T : View> getView(id: Int): T {
        return parentView?.findViewById(id) as T
    }

    /**
     * Empty default, so subclasses can override it and call super with no effect.
     */
    override fun onClick(v: View) {

    }
}
