/*
 * Sign-up reply that carries only the shared status, errors and message fields.
 */
package com.sa.apps.silk.model.bean.responses

class SignUpResponse : GeneralResponse()
