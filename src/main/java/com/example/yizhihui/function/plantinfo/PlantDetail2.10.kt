package com.example.yizhihui.function.plantinfo

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.yizhihui.R
import com.example.yizhihui.extension.GlobalValues
import com.example.yizhihui.extension.ToolBarActivity
import com.example.yizhihui.utils.RoundImageView
import com.example.yizhihui.utils.Util
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.haibin.calendarview.CalendarView

class PlantDetail2 : ToolBarActivity(), NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter, CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener {

    private var adapter: KotlinRecycleAdapter? = null
    private var l1: String? = null

    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        private var s: MutableList<String> = ArrayList()
        private var context: Context?
        private var list: ArrayList<String>?
        private var itemClickListener: IKotlinItemClickListener? = null

        init {
            this.context = mContext
            this.list = list
        }

        // 实现一个设置Item的点击事件的一个方法
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        //这个方法是用来加载创建你的ViewHolder的。
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_related_article, parent, false)
            return MyHolder(view)
        }

        override fun getItemCount(): Int {
            return list?.size!!
        }

        /**
         * 这是用来将适配器与数据绑定的。
         *
         * @param holder   上面返回的MyHolder对象
         * @param position 当前适配到position的位置
         */
        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                val s1 = list!![position]
                s = s1.split("+") as MutableList<String>
                holder.title.text = s[2]
                holder.content.setText(s[4])
                if (s[0] == "9") {
                    holder.title.text = s[2]
                    holder.content.text = s[2]
                    holder.content.visibility = View.VISIBLE
                    holder.line.visibility = View.VISIBLE
                    holder.image.visibility = View.VISIBLE
                    val url: String = GlobalValues.URL_GET_PATH + s[1] + "&width=500&height=500"
                    Glide.with(context!!).load(url).into(holder.image)
                } else {
                    setImage(holder, s[3])
                }
                val textView = holder.itemView.findViewById<TextView>(R.id.tv_related_article_one)
                textView.setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
                val textView2 = holder.itemView.findViewById<TextView>(R.id.tv_related_article_two)
                textView2.setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
                val imageView = holder.itemView.findViewById<RoundImageView>(R.id.iv_related_article_one)
                imageView.setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
                val imageView2 = holder.itemView.findViewById<RoundImageView>(R.id.iv_related_article_two)
                imageView2.setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
                val imageView3 = holder.itemView.findViewById<RoundImageView>(R.id.iv_related_article_three)
                imageView3.setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }

            } catch (ex: Exception) {
                Log.e("PlantDetail2", ex.message)
            }
        }

        /**
         * @desc 这里自定义的Holder之后，方便ViewHolder定义的view给其添加相关的属性。
         */
        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var title: TextView
            var content: TextView
            var image: ImageView
            var image2: ImageView
            var image3: ImageView
            var line: LinearLayout

            init {
                this.title = itemView!!.findViewById(R.id.tv_related_article_one)
                this.content = itemView!!.findViewById(R.id.tv_related_article_two)
                this.image = itemView!!.findViewById(R.id.iv_related_article_one)
                this.image2 = itemView!!.findViewById(R.id.iv_related_article_two)
                this.image3 = itemView!!.findViewById(R.id.iv_related_article_three)
                this.line = itemView!!.findViewById(R.id.line_related_article_image4)
            }
        }

        @SuppressLint("ResourceType")
        private fun setImage(holder: MyHolder, str: String) {
            try {
                if (str.length < 2) return
                val parser = JsonParser()  //创建JSON解析器
                val `object` = parser.parse(str).asJsonArray
                val item: JsonArray = `object`
                holder.title.visibility = View.VISIBLE
                holder.content.visibility = View.VISIBLE
                holder.line.visibility = View.VISIBLE
                val size: Int = item.size()
                if (size == 1) {
                    holder.image.visibility = View.VISIBLE
                    val url: String = item[0].getAsString()
                    if (url.indexOf("http:") == -1) {
                        Glide.with(context!!).load(GlobalValues.URL_VALUE + url + "&width=500&height=500").into(holder.image)
                    } else {
                        Glide.with(context!!).load(url + "&width=500&height=500").into(holder.image)
                    }
                } else if (size == 2) {
                    holder.image.visibility = View.VISIBLE
                    holder.image2.visibility = View.VISIBLE
                    val width = Util.GetWindowSize(context).x - Util.Dp2Px(context, 49f)
                    holder.line.layoutParams = LinearLayout.LayoutParams(width, (width * 0.375).toInt())
                    val url1: String = item[0].getAsString()
                    val url2: String = item[1].getAsString()
                    if (url1.indexOf("http:") == -1) {
                        Glide.with(context!!).load(GlobalValues.URL_VALUE + url1 + "&width=300&height=300").into(holder.image)
                    } else {
                        Glide.with(context!!).load(url1 + "&width=300&height=300").into(holder.image)
                    }
                    if (url2.indexOf("http:") == -1) {
                        Glide.with(context!!).load(GlobalValues.URL_VALUE + url2 + "&width=300&height=300").into(holder.image2)
                    } else {
                        Glide.with(context!!).load(url2 + "&width=300&height=300").into(holder.image2)
                    }

                } else if (size in 3..100) {
                    holder.image.visibility = View.VISIBLE
                    holder.image2.visibility = View.VISIBLE
                    holder.image3.visibility = View.VISIBLE
                    val width2 = Util.GetWindowSize(context).x - Util.Dp2Px(context, 49f)
                    holder.line.layoutParams = LinearLayout.LayoutParams(width2, (width2 * 0.25).toInt())
                    val url1: String = item[0].getAsString()
                    val url2: String = item[1].getAsString()
                    val url3: String = item[2].getAsString()
                    if (url1.indexOf("http:") == -1) {
                        Glide.with(context!!).load(GlobalValues.URL_VALUE + url1 + "&width=300&height=300").into(holder.image)
                    } else {
                        Glide.with(context!!).load(url1 + "&width=300&height=300").into(holder.image)
                    }
                    if (url2.indexOf("http:") == -1) {
                        Glide.with(context!!).load(GlobalValues.URL_VALUE + url2 + "&width=300&height=300").into(holder.image2)
                    } else {
                        Glide.with(context!!).load(url2 + "&width=300&height=300").into(holder.image2)
                    }
                    if (url3.indexOf("http:") == -1) {
                        Glide.with(context!!).load(GlobalValues.URL_VALUE + url3 + "&width=300&height=300").into(holder.image3)
                    } else {
                        Glide.with(context!!).load(url3 + "&width=300&height=300").into(holder.image3)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        interface IKotlinItemClickListener {
            /**
             *
             * @param position 点击Item的位置
             */
            fun onItemClickListener(position: Int)
        }

    }

    companion object {
        private val list = ArrayList<String>()
    }
}
