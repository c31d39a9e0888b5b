// Stands in for autopicture's DefaultItemTouchHelper (com.autopicture.help): an ItemTouchHelper on its callback.
package com.autopicture.help

import android.support.v7.widget.helper.ItemTouchHelper

class DefaultItemTouchHelper(callback: DefaultItemTouchHelpCallback) : ItemTouchHelper(callback)
