/*
 * Maps each Hijri month number to a small map of its names in three languages, so a caller needs
 * two lookups: one by month, then one by language code.
 */
package app.widget

/**
 * Hijri month names by month number ("1".."12"), then by language (ar, en, fr).
 */
class HijriMonthTable {
    /**
     * Keys are unpadded strings, so months["9"]?.get("en") finds the name, while "09", the Int 9
     * or a language code outside ar, en and fr gives null.
     */
    val months: Map<String, Map<String, String>> = mapOf(
        "1" to mapOf("ar" to "محرم", "en" to "Muharram", "fr" to "Mouharram"),
        "2" to mapOf("ar" to "صفر", "en" to "Safar", "fr" to "Safar"),
        "3" to mapOf("ar" to "ربيع الأول", "en" to "Rabi al-Awwal", "fr" to "Rabia al awal"),
        "4" to mapOf("ar" to "ربيع الآخر", "en" to "Rabi al-Thani", "fr" to "Rabia ath-thani"),
        "5" to mapOf("ar" to "جمادى الأولى", "en" to "Jumada al-Ula", "fr" to "Joumada al oula"),
        "6" to mapOf("ar" to "جمادى الآخرة", "en" to "Jumada al-Akhirah", "fr" to "Joumada ath-thania"),
        "7" to mapOf("ar" to "رجب", "en" to "Rajab", "fr" to "Rajab"),
        "8" to mapOf("ar" to "شعبان", "en" to "Sha'ban", "fr" to "Chaabane"),
        "9" to mapOf("ar" to "رمضان", "en" to "Ramadan", "fr" to "Ramadan"),
        "10" to mapOf("ar" to "شوال", "en" to "Shawwal", "fr" to "Chawwal"),
        "11" to mapOf("ar" to "ذو القعدة", "en" to "Dhu al-Qadah", "fr" to "Dhou al qi`da"),
        "12" to mapOf("ar" to "ذو الحجة", "en" to "Dhu al-Hijjah", "fr" to "Dhou al-hijja"),
    )
}
