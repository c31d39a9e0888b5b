/*
 * Lets the user pick how much of their current position to attach to a post, then returns that
 * choice to the calling screen. On creation it wires clicks on six rows, reads the best cached GPS
 * or network fix and asks each enabled provider for one fresh update. A chosen fix is
 * reverse-geocoded with a Chinese-locale Geocoder, and the address parts are stored in fields and
 * shown as three progressively more detailed labels. Tapping a row runs the matching setUI method,
 * which highlights that row and copies its address text into mAddress. Finish returns mAddress
 * under the extra "post_location", and cancel returns an empty string.
 */
package com.example.yizhihui.function.huatan

import android.app.Activity
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.yizhihui.R
import com.example.yizhihui.extension.BaseActivity
import java.io.IOException
import java.util.Locale

/**
 * Also acts as the click listener for its own rows, passing itself to setOnclickListener in
 * initView.
 */
class PostLocationAct : BaseActivity(), View.OnClickListener {
    private val TAG = "PostLocationAct"

    /**
     * Address parts from the last geocoded result. Each stays empty until setData2UI copies a
     * non-null value in, and setUI1 and setUI2 read them when building mAddress.
     */
    private var mLocality = ""
    private var mAdminArea = ""
    private var mSubAdminArea = ""
    private var mThoroughfare = ""

    /**
     * The text that finish sends back. It is rewritten by whichever setUI method ran last.
     */
    private var mAddress = ""

    /**
     * initView runs before initData because the location lookup can update row texts synchronously
     * and setUI0 looks up the check images.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_post_location)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    /**
     * Starts the lookup first, then calls setUI0, so the screen always opens with the first row
     * selected and mAddress empty, even if geocoding already filled the row labels.
     */
    private fun initData() {
        val activity: Activity = this.activity!!
        val minTime: Long = 2000L
        getLocation(activity, minTime)
        setUI0()

    }

    /**
     * Collects the cancel, finish and four option rows so that every tap reaches onClick.
     */
    private fun initView() {
        val views = arrayOf<View>(
                findViewById<TextView>(R.id.tv_location_cancel),
                findViewById<TextView>(R.id.tv_location_finish),
                findViewById<TextView>(R.id.tv_location0),
                findViewById<TextView>(R.id.tv_location1),
                findViewById<TextView>(R.id.tv_location2),
                findViewById<TextView>(R.id.tv_location3)
        )
        setOnclickListener(this, *views)
    }

    /**
     * The four option rows only change the selection and mAddress. Only cancel and finish close
     * the screen.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_location_cancel -> {
                backAndSendData("")
            }
            R.id.tv_location_finish -> {
                backAndSendData(mAddress)
            }
            R.id.tv_location0 -> {
                setUI0()
            }
            R.id.tv_location1 -> {
                setUI1()
            }
            R.id.tv_location2 -> {
                setUI2()
            }
            R.id.tv_location3 -> {
                setUI3()
            }
        }
    }

    /**
     * Reuses the intent that started this activity as the result carrier, so the caller receives
     * RESULT_OK with "post_location" on both buttons. Cancel sends an empty string.
     */
    private fun backAndSendData(address: String) {
        Log.i(TAG, "onClick: mAddress = $address")
        intent.putExtra("post_location", address)
        setResult(RESULT_OK, intent)
        this@PostLocationAct.finish()
    }


    /**
     * Each setUI method shows only its own row's check image, colours its own label location_BF
     * and the rest location_3F, and sets mAddress. This one clears mAddress.
     */
    private fun setUI0() {
        val iv = findViewById<ImageView>(R.id.iv_location0)
        iv.visibility = View.VISIBLE
        val iv1 = findViewById<ImageView>(R.id.iv_location1)
        iv1.visibility = View.INVISIBLE
        val iv2 = findViewById<ImageView>(R.id.iv_location2)
        iv2.visibility = View.INVISIBLE
        val iv3 = findViewById<ImageView>(R.id.iv_location3)
        iv3.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_location0).setTextColor(resources.getColor(R.color.location_BF))
        findViewById<TextView>(R.id.tv_location1).setTextColor(resources.getColor(R.color.location_3F))
        findViewById<TextView>(R.id.tv_location2).setTextColor(resources.getColor(R.color.location_3F))
        findViewById<TextView>(R.id.tv_location3).setTextColor(resources.getColor(R.color.location_3F))
        mAddress = "" // 不定位
    }

    private fun setUI1() {
        findViewById<ImageView>(R.id.iv_location0).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_location1).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_location2).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_location3).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.tv_location0).setTextColor(resources.getColor(R.color.location_3F))
        findViewById<TextView>(R.id.tv_location1).setTextColor(resources.getColor(R.color.location_BF))
        findViewById<TextView>(R.id.tv_location2).setTextColor(resources.getColor(R.color.location_3F))
        findViewById<TextView>(R.id.tv_location3).setTextColor(resources.getColor(R.color.location_3F))
        // Province-level choice. It stays empty if no address has been geocoded yet.
        mAddress = mAdminArea
    }

    private fun setUI2() {
        findViewById<ImageView>(R.id.iv_location0).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_location1).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_location2).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_location3).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.tv_location0).setTextColor(resources.getColor(R.color.location_3F))
        findViewById<TextView>(R.id.tv_location1).setTextColor(resources.getColor(R.color.location_3F))
        findViewById<TextView>(R.id.tv_location2).setTextColor(resources.getColor(R.color.location_BF))
        findViewById<TextView>(R.id.tv_location3).setTextColor(resources.getColor(R.color.location_3F))
        // For example, with mAdminArea "A", mSubAdminArea empty and mLocality "L", the result is
        // "AL". With mSubAdminArea "S", it is "AS" instead.
        mAddress = if (mSubAdminArea.isNotEmpty()) mAdminArea + mSubAdminArea else mAdminArea + mLocality
    }

    private fun setUI3() {
        findViewById<ImageView>(R.id.iv_location0).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_location1).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_location2).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_location3).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_location0).setTextColor(resources.getColor(R.color.location_3F))
        findViewById<TextView>(R.id.tv_location1).setTextColor(resources.getColor(R.color.location_3F))
        findViewById<TextView>(R.id.tv_location2).setTextColor(resources.getColor(R.color.location_3F))
        findViewById<TextView>(R.id.tv_location3).setTextColor(resources.getColor(R.color.location_BF))
        // Copies whatever the third label currently shows, which is the layout's own text until
        // setData2UI has replaced it.
        mAddress = findViewById<TextView>(R.id.tv_location3).text.toString()
        Log.i(TAG, "setUI3-2: mAddress = $mAddress")
    }


    /**
     * Chooses the better of the two last-known fixes, registers one-shot listeners on the enabled
     * providers, and then sends the cached best fix if no send has happened yet. A missing
     * permission surfaces as SecurityException and ends in sendLocation(null), which does nothing.
     */
    private fun getLocation(activity: Activity, minTime: Long) {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            var bestLocation: Location? = null
            var provider: String
            var hasSendResult = false

            // Start with the best last known location of the enabled providers
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER
                val location = locationManager.getLastKnownLocation(provider)
                // getLastKnownLocation may yield null, and isBetterLocation returns false for
                // null, so bestLocation stays null when neither provider has a cache.
                if (isBetterLocation(location, bestLocation)) {
                    bestLocation = location
                }
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER
                val location = locationManager.getLastKnownLocation(provider)
                if (isBetterLocation(location, bestLocation)) {
                    bestLocation = location
                }
            }

            // Define a listener that responds to location updates
            var gpsListener: LocationListener? = null
            var networkListener: LocationListener? = null
            // The GPS listener compares the new fix with bestLocation, which the network listener
            // also writes. It unregisters itself, then sends the winner and unregisters the
            // network listener.
            gpsListener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    //Called when a new location is found by the GPS location provider.
                    if (isBetterLocation(location, bestLocation)) {
                        bestLocation = location
                    }

                    // Remove the listener you previously added
                    locationManager.removeUpdates(this)
                    gpsListener = null

                    // if you have one best location, we send it, and also remove the network listener
                    if (bestLocation != null) {
                        sendLocation(bestLocation)
                        hasSendResult = true
                        if (networkListener != null) {
                            locationManager.removeUpdates(networkListener!!)
                        }
                    }
                }

                override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

                override fun onProviderEnabled(provider: String) {}

                override fun onProviderDisabled(provider: String) {}
            }

            // Define a listener that responds to location updates
            networkListener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    //Called when a new location is found by the network location provider.
                    if (isBetterLocation(location, bestLocation)) {
                        bestLocation = location
                    }

                    // Remove the listener you previously added
                    locationManager.removeUpdates(this)
                    networkListener = null

                }

                override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

                override fun onProviderEnabled(provider: String) {}

                override fun onProviderDisabled(provider: String) {}
            }

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // A null looper makes the callback run on the calling thread's looper, here the
                // main thread, so the listeners run after getLocation has returned.
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, gpsListener!!, null)
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, networkListener!!, null)
            }

            // Runs straight after registration, before any callback can arrive, so it sends the
            // best last-known fix (or nothing if it is null).
            if (!hasSendResult) {
                sendLocation(bestLocation)
            }

        } catch (e: SecurityException) {
            // location permission is missing
            sendLocation(null)
        }
    }

    /**
     * 是否是更好位置
     */
    private fun isBetterLocation(Location: Location?, currentBestLocation: Location?): Boolean {
        if (Location == null) {
            return false
        } else if (currentBestLocation == null) {
            return true
        }
        // Times are in milliseconds, and two minutes (120000 ms) is the cut-off. For example, a
        // fix taken 150000 ms after the current best wins outright, while one 150000 ms older
        // loses outright.
        val delta = Location.time - currentBestLocation.time
        val isSignificantlyNewer = delta > (1000 * 120).toLong()
        val isSignificantlyOlder = delta < -(1000 * 120).toLong()
        val isNewer = delta > 0

        if (isSignificantlyNewer) {
            return true
        } else if (isSignificantlyOlder) {
            return false
        }

        // Accuracy is a radius in metres, so a larger value is worse. The difference is truncated
        // to Int, so a gap under one metre counts as equal.
        val accuracyDelta = (Location.accuracy - currentBestLocation.accuracy).toInt()
        val isLessAccurate = accuracyDelta > 0
        val isMoreAccurate = accuracyDelta < 0
        val isSignificantlyLessAccurate = accuracyDelta > 200

        val isFromSameProvider = Location.provider == currentBestLocation.provider

        // Within two minutes: a more accurate fix wins. A newer fix also wins if it is no less
        // accurate. A newer fix from the same provider wins if it is at most 200 m worse. For
        // example, new 50 vs old 30 gives accuracyDelta 20, so it is accepted only if newer and
        // from the same provider.
        if (isMoreAccurate) {
            return true
        } else if (isNewer && !isLessAccurate) {
            return true
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true
        }
        return false
    }


    /**
     * Null means no fix or no permission. The row labels then keep their layout text.
     */
    private fun sendLocation(location: Location?) {
        if (location == null)
            return
        Log.i(TAG, "sendLocation: $location")
        setLocationAddress(location)// 获取逆地理编码
    }

    /**
     * Asks for a single result and uses the first one. An empty list or an IOException from the
     * geocoding service leaves the fields and labels unchanged.
     */
    private fun setLocationAddress(location: Location) {
        val addressList: MutableList<Address>
        val geocoder = Geocoder(baseContext, Locale.CHINESE)
        try {
            addressList = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            if (addressList.size <= 0) {
                Log.i(TAG, "getLocationAddress: addresses.size = ${addressList.size}")
                return
            }
            val address = addressList[0]
            Log.i(TAG, "getLocationAddress: $address")
            setData2UI(address)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Null parts do not overwrite earlier values, so a later, sparser address can leave parts from
     * a previous one in place.
     */
    private fun setData2UI(address: Address) {
        try {
            if (address.adminArea != null) mAdminArea = address.adminArea
            if (address.locality != null) mLocality = address.locality
            if (address.thoroughfare != null) mThoroughfare = address.thoroughfare
            if (address.subAdminArea != null) mSubAdminArea = address.subAdminArea

            // With a sub-admin area, the labels build province, then plus sub-area, then plus
            // locality. Without one, they build province, then plus locality, then plus
            // thoroughfare. setUI2 builds mAddress the same way.
            if (address.subAdminArea != null) {
                findViewById<TextView>(R.id.tv_location1).text = mAdminArea
                findViewById<TextView>(R.id.tv_location2).text = mAdminArea + mSubAdminArea
                findViewById<TextView>(R.id.tv_location3).text = mAdminArea + mSubAdminArea + mLocality
            } else {
                findViewById<TextView>(R.id.tv_location1).text = mAdminArea
                findViewById<TextView>(R.id.tv_location2).text = mAdminArea + mLocality
                findViewById<TextView>(R.id.tv_location3).text = mAdminArea + mLocality + mThoroughfare
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getLocationAddress(location: Location): String {
        val addressList: MutableList<Address>
        val geocoder = Geocoder(baseContext, Locale.CHINESE)
        try {
            addressList = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            val address = addressList[0]
            Log.i(TAG, "getLocationAddress: $address")
            return if (address.maxAddressLineIndex >= 2) {
                address.getAddressLine(1) + address.getAddressLine(2)
            } else {
                address.getAddressLine(1)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
