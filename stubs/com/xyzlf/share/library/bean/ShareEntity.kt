// Stands in for the xyzlf share library's ShareEntity (com.xyzlf.share.library.bean): what a share carries.
// The app only declares a variable of this type, so it has no members here.
package com.xyzlf.share.library.bean

class ShareEntity
