/*
 * Persists the whole app state as one JSON file in the app's private files directory. load reads
 * the file and parses it with fromJson, falling back to demo data. save serialises with toJson and
 * overwrites the file, ignoring any failure. The companion's toJson and fromJson use the same
 * field names, so a field added to one must be added to the other. fromJson fills each missing
 * field with a default instead of failing.
 */
package com.dalnetec.escalas.data

import android.content.Context
import com.dalnetec.escalas.model.AppDataState
import com.dalnetec.escalas.model.ChecklistMeta
import com.dalnetec.escalas.model.Employee
import com.dalnetec.escalas.model.EmployeeStatus
import com.dalnetec.escalas.model.ProgramDayCode
import com.dalnetec.escalas.model.ScheduleParameters
import com.dalnetec.escalas.model.ScheduleProgramRow
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class AppRepository(private val context: Context) {

    /**
     * A getter, so a new File is built on each access. load, save and the backup rename all refer
     * to this same fixed name.
     */
    private val file: File
        get() = File(context.filesDir, "kit_escalas_state_v1.json")

    /**
     * Returns demo data both when no file exists yet and when reading or parsing fails. A file
     * that cannot be read is kept aside as a .bak copy, so the next save does not overwrite it.
     */
    fun load(): AppDataState {
        return try {
            if (!file.exists()) {
                DemoData.createDemoState()
            } else {
                fromJson(file.readText(Charsets.UTF_8))
            }
        } catch (_: Exception) {
            // The result of renameTo is ignored. If the rename fails, the unreadable file stays in
            // place and the next save overwrites it.
            file.renameTo(File(context.filesDir, "kit_escalas_state_v1.json.bak"))
            DemoData.createDemoState()
        }
    }

    fun save(state: AppDataState) {
        try {
            // Writes straight over the state file. A write that is cut short leaves a file that
            // load cannot parse, which it then moves aside to .bak.
            file.writeText(toJson(state), Charsets.UTF_8)
        } catch (_: Exception) {
            // mantém o app funcionando mesmo se não conseguir persistir
        }
    }

    companion object {
        /**
         * Enums are stored as their label or code strings rather than enum names: situacao uses
         * label and each day uses code. fromJson reverses these with fromLabel and fromCode.
         */
        fun toJson(state: AppDataState): String {
            val root = JSONObject()

            root.put("parameters", JSONObject().apply {
                put("ano", state.parameters.ano)
                put("mes", state.parameters.mes)
                put("cargaSemanalMin", state.parameters.cargaSemanalMin)
                put("jornadaDiariaMin", state.parameters.jornadaDiariaMin)
                put("intervaloMin", state.parameters.intervaloMin)
                put("setorSelecionado", state.parameters.setorSelecionado)
            })

            root.put("employees", JSONArray().apply {
                state.employees.forEach { employee ->
                    put(JSONObject().apply {
                        put("id", employee.id)
                        put("matricula", employee.matricula)
                        put("nome", employee.nome)
                        put("setor", employee.setor)
                        put("entrada", employee.entrada)
                        put("situacao", employee.situacao.label)
                        put("dataInicial", employee.dataInicial)
                        put("dataFinal", employee.dataFinal)
                        put("cargo", employee.cargo)
                    })
                }
            })

            root.put("programs", JSONArray().apply {
                state.programs.forEach { row ->
                    put(JSONObject().apply {
                        put("id", row.id)
                        put("matricula", row.matricula)
                        put("competencia", row.competencia)
                        put("days", JSONArray().apply {
                            row.days.forEach { day -> put(day.code) }
                        })
                    })
                }
            })

            // Checklists become one object keyed by checklist key, with checkedIds nested as an
            // object that maps each item id to its boolean.
            root.put("checklists", JSONObject().also { jsonChecklists ->
                state.checklists.forEach { (key, meta) ->
                    jsonChecklists.put(key, JSONObject().apply {
                        put("responsavel", meta.responsavel)
                        put("data", meta.data)
                        put("observacoes", meta.observacoes)
                        put("checkedIds", JSONObject().also { jsonChecked ->
                            meta.checkedIds.forEach { (id, checked) -> jsonChecked.put(id, checked) }
                        })
                    })
                }
            })

            // Compact output with no indentation.
            return root.toString()
        }

        fun fromJson(raw: String): AppDataState {
            // Throws on malformed JSON; load catches that and returns demo data instead. An entry
            // that is not an object is skipped, so the rest of the state is kept.
            val root = JSONObject(raw)

            // A missing parameters object gives ScheduleParameters() defaults. Missing single
            // fields get the literal fallbacks below. mes is clamped, so a stored 0 becomes 1 and
            // 13 becomes 12.
            val parameters = root.optJSONObject("parameters")?.let { params ->
                ScheduleParameters(
                    ano = params.optInt("ano", 2026),
                    mes = params.optInt("mes", 12).coerceIn(1, 12),
                    cargaSemanalMin = params.optInt("cargaSemanalMin", 2520),
                    jornadaDiariaMin = params.optInt("jornadaDiariaMin", 504),
                    intervaloMin = params.optInt("intervaloMin", 60),
                    setorSelecionado = params.optString("setorSelecionado", "")
                )
            } ?: ScheduleParameters()

            val employees = mutableListOf<Employee>()
            root.optJSONArray("employees")?.let { array ->
                for (i in 0 until array.length()) {
                    // optJSONObject returns null for an entry that is not an object, and that
                    // entry is skipped. The index still counts it, so a fallback id such as emp-3
                    // reflects the original position.
                    val item = array.optJSONObject(i) ?: continue
                    employees.add(
                        Employee(
                            id = item.optString("id", "emp-$i"),
                            matricula = item.optString("matricula", ""),
                            nome = item.optString("nome", ""),
                            setor = item.optString("setor", ""),
                            entrada = item.optString("entrada", ""),
                            situacao = EmployeeStatus.fromLabel(item.optString("situacao", "Ativo")),
                            dataInicial = item.optString("dataInicial", ""),
                            dataFinal = item.optString("dataFinal", ""),
                            cargo = item.optString("cargo", "")
                        )
                    )
                }
            }

            val programs = mutableListOf<ScheduleProgramRow>()
            root.optJSONArray("programs")?.let { array ->
                for (i in 0 until array.length()) {
                    val item = array.optJSONObject(i) ?: continue
                    val daysArray = item.optJSONArray("days")
                    // Every row ends up 31 long: shorter arrays are padded with VAZIO and longer
                    // ones are cut at 31. For example, a 28-entry array fills days 0–27 and leaves
                    // 28–30 as VAZIO.
                    val daysList = MutableList(31) { ProgramDayCode.VAZIO }

                    if (daysArray != null) {
                        for (dayIndex in 0 until minOf(31, daysArray.length())) {
                            // optString turns non-string entries into their string form before
                            // fromCode maps them.
                            daysList[dayIndex] = ProgramDayCode.fromCode(daysArray.optString(dayIndex, ""))
                        }
                    }

                    programs.add(
                        ScheduleProgramRow(
                            id = item.optString("id", "prog-$i"),
                            matricula = item.optString("matricula", ""),
                            competencia = item.optString("competencia", ""),
                            days = daysList
                        )
                    )
                }
            }

            val checklists = mutableMapOf<String, ChecklistMeta>()
            root.optJSONObject("checklists")?.let { jsonChecklists ->
                jsonChecklists.keys().forEach { key ->
                    val meta = jsonChecklists.optJSONObject(key) ?: return@forEach
                    val checked = mutableMapOf<String, Boolean>()

                    meta.optJSONObject("checkedIds")?.let { checkedJson ->
                        checkedJson.keys().forEach { id ->
                            checked[id] = checkedJson.optBoolean(id, false)
                        }
                    }

                    checklists[key] = ChecklistMeta(
                        responsavel = meta.optString("responsavel", ""),
                        data = meta.optString("data", ""),
                        observacoes = meta.optString("observacoes", ""),
                        checkedIds = checked
                    )
                }
            }

            return AppDataState(
                parameters = parameters,
                employees = employees,
                programs = programs,
                checklists = checklists
            )
        }
    }
}
