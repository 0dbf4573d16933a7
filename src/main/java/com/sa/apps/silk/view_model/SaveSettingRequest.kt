/*
 * Extends SettingRequest with a mutable Token field, empty until assigned.
 */
package com.sa.apps.silk.view_model

import com.sa.apps.silk.model.bean.requests.SettingRequest

class SaveSettingRequest(): SettingRequest() {
    var Token = ""
}
