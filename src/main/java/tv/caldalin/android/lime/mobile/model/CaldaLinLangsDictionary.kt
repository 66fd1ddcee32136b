/*
 * Loads a language table from a raw text resource into a shared list, and looks up a national
 * language name by any of three codes. loadFromFile must run first. It clears and refills the
 * companion list dicts, and findNatLangByCode searches only what that list holds, so it returns
 * the default while the list is empty.
 */
package tv.caldalin.android.lime.mobile.model

import android.content.Context
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import tv.caldalin.android.lime.mobile.R

class CaldaLinLangsDictionary {
    /**
     * loadFromFile sets every one of these fields on each entry it builds; reading one on an
     * instance where it was never set throws UninitializedPropertyAccessException.
     */
    lateinit var codeName: String
    lateinit var lang1: String
    lateinit var lang2: String
    lateinit var langGroup: String
    lateinit var iso1: String
    lateinit var iso2: String
    lateinit var iso3: String
    lateinit var nationalLang: String

    companion object {
        var dicts: MutableList<CaldaLinLangsDictionary> = arrayListOf()

        /**
         * Returns the national language of the first entry in file order whose iso1, iso2 or iso3
         * equals code exactly, case included, or defaultValue when no entry matches.
         */
        fun findNatLangByCode(code: String, defaultValue: String): String {
            val mapResult = dicts.filter { x -> x.iso1 == code || x.iso2 == code || x.iso3 == code }
            if (mapResult.isEmpty()) {
                return defaultValue
            }
            return mapResult[0].nationalLang
        }

        @Throws(IOException::class)
        fun loadFromFile(context: Context): List<CaldaLinLangsDictionary> {
            val ins = context.resources.openRawResource(R.raw.caldalin_langs)
            val ir = InputStreamReader(ins)
            val br = BufferedReader(ir)
            // The list is cleared before parsing, so a failure partway through leaves only the
            // entries read before the bad line.
            dicts.clear()
            try {
                var startBracket = false
                br.forEachLine { line ->
                    val lineTrim: String = line.trim()
                    if (lineTrim != "" && lineTrim != "\n" && lineTrim != "\r\n") {
                        if (lineTrim == "/*") startBracket = true
                        if (startBracket && lineTrim != "*/") return@forEachLine
                        if (lineTrim == "*/") {
                            startBracket = false
                            return@forEachLine
                        }
                        val dict = CaldaLinLangsDictionary()
                        // The code name is the text before the first '('; a line without one makes
                        // substring throw, and the catch below prints and rethrows that.
                        val codeNameEndPos = lineTrim.indexOf('(')
                        val codeNameRaw = lineTrim.substring(0, codeNameEndPos)
                        dict.codeName = codeNameRaw.trim()

                        // Drops the last two characters; for X("a", "b", "c", "d", "e", "f", "g"),
                        // this gives the quoted list, which splits on a quote followed by a comma
                        // into seven pieces, each then trimmed and stripped of quotes to a through
                        // g.
                        val columnsRaw = lineTrim.substring(codeNameEndPos + 1, lineTrim.length - 2)
                        val columns = columnsRaw.split("\",".toRegex())

                        // Exactly seven columns are required; a comma inside a value causes a
                        // split only when it follows a quote.
                        if (columns.size != 7) throw RuntimeException("Invalid count of columns in caldalin_langs file")

                        columns.forEachIndexed { index: Int, _column: String ->
                            val column: String = _column.trim().replace("\"", "")
                            when (index) {
                                0 -> dict.lang1 = column
                                1 -> dict.lang2 = column
                                2 -> dict.langGroup = column
                                3 -> dict.iso1 = column
                                4 -> dict.iso2 = column
                                5 -> dict.iso3 = column
                                6 -> dict.nationalLang = column
                            }
                        }
                        dicts.add(dict)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            } finally {
                ins.close()
            }
            // Returns the shared list itself, so a later load changes what earlier callers hold.
            return dicts
        }
    }
}
