/*
 * Holds the string keys shared by the certificate screens: task and action names passed to
 * CertificateTask, field names read from task responses, and Bundle or model keys used to pass
 * certificates and lists between fragments. The values are matched as exact strings, so changing
 * one affects every place that sends or reads it. The list and add-to-cart fragments use
 * KEY_CERTIFICATE, KEY_CERTIFICATE_SHOPPING_CART, CERTIFICATE_GET_LIST_CERFICATES and
 * ACTION_GET_CERTIFICATE_LIST_CERFICATES.
 */
package com.melralor.es.ue.certificate;

/**
 * Helper class to store the constants defined for Certificate module.
 */
public class CertificateConstants {

    // TASKS AND ACTIONS
    public static final String CERTIFICATE_PAYMENT_GET_URL = "certificatesPaymentURL";
    public static final String CERTIFICATE_SEND_EMAIL = "certificatesSendEmail";
    public static final String CERTIFICATE_GET_LIST_CERFICATES = "certificatesGetList";
    public static final String CERTIFICATE_GET_LIST_USER = "certificatesUserList";
    /**
     * Action names pair with the task names above; the list fragment sends the list action
     * together with certificatesGetList.
     */
    public static final String ACTION_GET_URL_PAYMENT = "ACTION_GET_URL_PAYMENT";
    public static final String ACTION_SEND_EMAIL_CERTIFICATE = "ACTION_SEND_EMAIL_CERTIFICATE";
    public static final String ACTION_GET_CERTIFICATE_LIST_CERFICATES = "ACTION_GET_CERTIFICATE_LIST_CERFICATES";
    public static final String ACTION_GET_CERTIFICATES_LIST_USER = "ACTION_GET_CERTIFICATES_LIST_USER";
    // TASK RESPONSES
    public static final String CERTIFICATE_RESPONSE_GET_RESPONSE = "response";
    /**
     * Field names expected in task responses.
     */
    public static final String CERTIFICATE_RESPONSE_GET_DETAIL = "detail";
    public static final String CERTIFICATE_RESPONSE_GET_CERTIFICATE_LIST = "certificates";
    public static final String CERTIFICATE_RESPONSE_GET_COUNTRY_LIST = "countries";
    public static final String CERTIFICATE_RESPONSE_GET_PROVINCE_LIST = "provinces";
    public static final String CERTIFICATE_RESPONSE_GET_CAMPUS_LIST = "campuses";
    public static final String CERTIFICATE_RESPONSE_GET_VIAL_LIST = "viales";
    public static final String CERTIFICATE_RESPONSE_GET_DELIVERY_LIST = "deliveries";
    // EXTRA KEYS
    public static final String KEY_CERTIFICATE = "Certificate";
    /**
     * KEY_CERTIFICATE carries a serialized CertificateVO from the list screen to the add screen.
     */
    public static final String KEY_CERTIFICATE_SEND_EMAIL = "CertificateSendEmail";
    public static final String KEY_LEGALIZED = "CertificateLegalized";
    public static final String KEY_REQUESTED = "Requested";
    public static final String KEY_CERTIFICATE_REQUESTED = "CertificateRequest";
    public static final String KEY_CERTIFICATE_LIST = "CertificateListCertificate";
    public static final String KEY_EXTRA_LIST = "CertificateListExtra";
    public static final String KEY_COUNTRY_LIST = "CertificateListCountry";
    public static final String KEY_PROVINCE_LIST = "CertificateListProvinces";
    public static final String KEY_CAMPUS_LIST = "CertificateListCampus";
    public static final String KEY_VIALES_LIST = "CertificateListViales";
    public static final String KEY_DELIVERY_LIST = "CertificateListDelivery";
    public static final String KEY_DELIVERY_EMAIL = "CertificateDeliveryEmail";
    /**
     * The list fragment stores its model key under this name, and the add screen reads it back as
     * the cart key.
     */
    public static final String KEY_CERTIFICATE_SHOPPING_CART = "CertificateShopingCart";
    public static final String KEY_CERTIFICATE_LIST_SHOPPING_CART = "CertificateListShopingCart";
    //Response get certificate requested list
    public static final String CERTIFICATE_REQUESTED_LIST_RESP_LIST = "list";

}
