/*
 * Carries one non-null GwInfoBean, fixed when the event is built.
 */
package com.example.yizhihui.event

import com.example.yizhihui.bean.GwInfoBean

class ChangeFlowerBoxNameSucEvent(val gwInfoBean:GwInfoBean)
