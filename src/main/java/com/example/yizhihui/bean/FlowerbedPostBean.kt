/*
 * Carries a flowerbed post between Android components by flattening it into a Parcel and
 * rebuilding it from one. writeToParcel emits the scalar strings, then the two string lists, then
 * the comment list. The Parcel constructor, reached through the CREATOR companion, reads them back
 * in that same sequence, so the two methods must always be edited together. Nested CommentsBean
 * entries are parcelled inside the outer list through their own CREATOR.
 */
package com.example.yizhihui.bean

import android.os.Parcel
import android.os.Parcelable

//花帖的传输数据类，存放花帖的发布和捕捉时的信息等
class FlowerbedPostBean() : Parcelable {
    /**
     * These lists are nullable; writeStringList and createStringArrayList carry a null list
     * through the parcel and return it as null.
     */
    var userHeadList: MutableList<String>? = null
    var realPostImage: MutableList<String>? = null
    /**
     * The JvmName annotations fix the Java accessor names to getbIsFocused and setbIsFocused
     * instead of the names Kotlin would derive from the property. The same pattern applies to
     * bIsFaved and bIsPraised below.
     */
    @get:JvmName("getbIsFocused")
    @set:JvmName("setbIsFocused")
    var bIsFocused: String? = null
    var topicTitle: String? = null
    var userIcon: String? = null
    var postId: String? = null
    @get:JvmName("getbIsFaved")
    @set:JvmName("setbIsFaved")
    var bIsFaved: String? = null
    var level: String? = null
    var postTextContent: String? = null
    @get:JvmName("getbIsPraised")
    @set:JvmName("setbIsPraised")
    var bIsPraised: String? = null
    var topicId: String? = null
    var commentCount: String? = null
    var visitCount: String? = null
    var praiseCount: String? = null
    var favCount: String? = null
    var createPostTime: String? = null
    var postUserId: String? = null
    var address: String? = null
    var postImage: String? = null
    var userName: String? = null
    /**
     * This property has no initial value, so reading it before it is assigned or unparcelled
     * throws. For that reason writeToParcel checks isInitialized before writing it.
     */
    lateinit var comments: MutableList<CommentsBean>
    var point_history:String?= null

    /**
     * Each read must sit at the same position as its write in writeToParcel. Reading in another
     * order would assign values to the wrong properties and misalign every later read.
     */
    constructor(parcel: Parcel) : this() {
        postId = parcel.readString()
        bIsFaved = parcel.readString()
        topicTitle = parcel.readString()
        bIsFocused = parcel.readString()
        userIcon = parcel.readString()
        postTextContent = parcel.readString()
        level = parcel.readString()
        postImage = parcel.readString()
        bIsPraised = parcel.readString()
        topicId = parcel.readString()
        commentCount = parcel.readString()
        visitCount = parcel.readString()
        createPostTime = parcel.readString()
        postUserId = parcel.readString()
        praiseCount = parcel.readString()
        address = parcel.readString()
        userName = parcel.readString()
        point_history = parcel.readString()
        favCount = parcel.readString()
        userHeadList = parcel.createStringArrayList()
        realPostImage = parcel.createStringArrayList()
        // The primary constructor never assigns comments, so this always creates an empty list for
        // readTypedList to fill.
        if(!this::comments.isInitialized){
            comments = ArrayList<FlowerbedPostBean.CommentsBean>()
        }
        // readTypedList adds one CommentsBean for each written entry, building each one with
        // CommentsBean.CREATOR.
        parcel.readTypedList<FlowerbedPostBean.CommentsBean>(
            comments,
            FlowerbedPostBean.CommentsBean.CREATOR
        )
    }

    /**
     * The order here defines the parcel layout the Parcel constructor expects: 19 strings, then
     * two string lists, then the typed comment list.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(postId)
        parcel.writeString(bIsFaved)
        parcel.writeString(topicTitle)
        parcel.writeString(bIsFocused)
        parcel.writeString(userIcon)
        parcel.writeString(postTextContent)
        parcel.writeString(level)
        parcel.writeString(postImage)
        parcel.writeString(bIsPraised)
        parcel.writeString(topicId)
        parcel.writeString(commentCount)
        parcel.writeString(visitCount)
        parcel.writeString(createPostTime)
        parcel.writeString(postUserId)
        parcel.writeString(praiseCount)
        parcel.writeString(address)
        parcel.writeString(userName)
        parcel.writeString(point_history)
        parcel.writeString(favCount)
        parcel.writeStringList(userHeadList)
        parcel.writeStringList(realPostImage)
        // written in the typed-list format that the parcel constructor reads back
        parcel.writeTypedList(if (this::comments.isInitialized) comments else null)
    }

    /**
     * Returning zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up to
     * recreate instances.
     */
    companion object CREATOR : Parcelable.Creator<FlowerbedPostBean> {
        override fun createFromParcel(parcel: Parcel): FlowerbedPostBean {
            return FlowerbedPostBean(parcel)
        }

        override fun newArray(size: Int): Array<FlowerbedPostBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Holds one comment's author and text, parcelled as userName then content. Its Parcel
     * constructor must read the two values in that same order.
     */
    class CommentsBean : Parcelable {
        var userName: String? = null
        var content: String? = null

        constructor() {}
        constructor(`in`: Parcel) : this() {
            this.userName = `in`.readString()
            this.content = `in`.readString()
        }

        override fun writeToParcel(parcel: Parcel, i: Int) {
            parcel.writeString(this.userName)
            parcel.writeString(this.content)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<CommentsBean> {
            override fun createFromParcel(`in`: Parcel): CommentsBean {
                return CommentsBean(`in`)
            }

            override fun newArray(size: Int): Array<CommentsBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
