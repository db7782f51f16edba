/*
 * Keeps a user's whole AppDataState in a SQLite database of four tables: a single-row parameters
 * table, employees, programs and checklists. loadState reads every table back into model objects,
 * decoding JSON text columns for program days and checklist ticks. saveState rewrites everything
 * in one transaction: it replaces the parameter row, then deletes and reinserts every row of the
 * other three tables. The parameter row also marks a seeded database, because when loadState finds
 * it missing it calls saveState with demo data before returning that data.
 */
package com.dalnetec.escalas.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.dalnetec.escalas.model.AppDataState
import com.dalnetec.escalas.model.ChecklistMeta
import com.dalnetec.escalas.model.Employee
import com.dalnetec.escalas.model.EmployeeStatus
import com.dalnetec.escalas.model.ProgramDayCode
import com.dalnetec.escalas.model.ScheduleParameters
import com.dalnetec.escalas.model.ScheduleProgramRow
import org.json.JSONArray
import org.json.JSONObject

// One database file per user; characters unsafe in file names become '_'.
class TenantEscalasDbHelper(
    context: Context,
    username: String,
) : SQLiteOpenHelper(
    context,
    "tenant_${username.replace(Regex("[^a-zA-Z0-9_-]"), "_")}.sqlite",
    null,
    1,
) {

    override fun onCreate(db: SQLiteDatabase) {
        // The CHECK on id allows at most one parameters row, and both saveState and loadState use
        // only id 1.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS parameters (
                id INTEGER PRIMARY KEY CHECK (id = 1),
                ano INTEGER NOT NULL,
                mes INTEGER NOT NULL,
                carga_semanal_min INTEGER NOT NULL,
                jornada_diaria_min INTEGER NOT NULL,
                intervalo_min INTEGER NOT NULL,
                setor_selecionado TEXT NOT NULL
            )
            """.trimIndent(),
        )

        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS employees (
                id TEXT PRIMARY KEY,
                matricula TEXT NOT NULL,
                nome TEXT NOT NULL,
                setor TEXT NOT NULL,
                entrada TEXT NOT NULL,
                situacao TEXT NOT NULL,
                data_inicial TEXT NOT NULL DEFAULT '',
                data_final TEXT NOT NULL DEFAULT '',
                cargo TEXT NOT NULL DEFAULT '',
                sort_order INTEGER NOT NULL DEFAULT 0
            )
            """.trimIndent(),
        )

        // days_json holds a JSON array of day codes in day order, as written by saveState from
        // ScheduleProgramRow.days.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS programs (
                id TEXT PRIMARY KEY,
                matricula TEXT NOT NULL,
                competencia TEXT NOT NULL,
                days_json TEXT NOT NULL
            )
            """.trimIndent(),
        )

        // checked_json holds a JSON object of item id to boolean, and key_id is the key of that
        // checklist in AppDataState.checklists.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS checklists (
                key_id TEXT PRIMARY KEY,
                responsavel TEXT NOT NULL DEFAULT '',
                data TEXT NOT NULL DEFAULT '',
                observacoes TEXT NOT NULL DEFAULT '',
                checked_json TEXT NOT NULL DEFAULT '{}'
            )
            """.trimIndent(),
        )
    }

    /**
     * Upgrades do nothing and onCreate runs only when the file is first created, so schema edits
     * in onCreate reach an existing database only if this method and the version passed to the
     * constructor change with them.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun loadState(): AppDataState {
        val db = readableDatabase

        val parameters = db.rawQuery("SELECT * FROM parameters WHERE id = 1", null).use { c ->
            if (c.moveToFirst()) {
                // mes is clamped to 1..12, so a stored 0 loads as 1 and a stored 14 as 12; the
                // other fields load as stored.
                ScheduleParameters(
                    ano = c.getInt(c.getColumnIndexOrThrow("ano")),
                    mes = c.getInt(c.getColumnIndexOrThrow("mes")).coerceIn(1, 12),
                    cargaSemanalMin = c.getInt(c.getColumnIndexOrThrow("carga_semanal_min")),
                    jornadaDiariaMin = c.getInt(c.getColumnIndexOrThrow("jornada_diaria_min")),
                    intervaloMin = c.getInt(c.getColumnIndexOrThrow("intervalo_min")),
                    setorSelecionado = c.getString(c.getColumnIndexOrThrow("setor_selecionado")),
                )
            } else {
                null
            }
        }

        // Empty database: seed it with the demo state.
        if (parameters == null) {
            // saveState commits the demo state in its own transaction, so later loads read it from
            // the tables instead of seeding again.
            val demo = DemoData.createDemoState()
            saveState(demo)
            return demo
        }

        val employees = mutableListOf<Employee>()
        // Ordering by sort_order restores the list order saveState wrote; the column is not copied
        // into Employee.
        db.rawQuery("SELECT * FROM employees ORDER BY sort_order ASC", null).use { c ->
            while (c.moveToNext()) {
                // situacao is stored as the status label (see saveState), and
                // EmployeeStatus.fromLabel maps it back.
                val situacao = c.getString(c.getColumnIndexOrThrow("situacao"))
                employees += Employee(
                    id = c.getString(c.getColumnIndexOrThrow("id")),
                    matricula = c.getString(c.getColumnIndexOrThrow("matricula")),
                    nome = c.getString(c.getColumnIndexOrThrow("nome")),
                    setor = c.getString(c.getColumnIndexOrThrow("setor")),
                    entrada = c.getString(c.getColumnIndexOrThrow("entrada")),
                    situacao = EmployeeStatus.fromLabel(situacao),
                    dataInicial = c.getString(c.getColumnIndexOrThrow("data_inicial")),
                    dataFinal = c.getString(c.getColumnIndexOrThrow("data_final")),
                    cargo = c.getString(c.getColumnIndexOrThrow("cargo")),
                )
            }
        }

        val programs = mutableListOf<ScheduleProgramRow>()
        db.rawQuery("SELECT * FROM programs", null).use { c ->
            while (c.moveToNext()) {
                val daysJson = c.getString(c.getColumnIndexOrThrow("days_json"))
                // JSONArray throws a JSONException if the stored text is not a JSON array, which
                // ends the whole load.
                val array = JSONArray(daysJson)
                // Always 31 days; missing entries stay VAZIO.
                val daysList = MutableList(31) { ProgramDayCode.VAZIO }
                // A stored array of 28 codes fills indices 0..27 and leaves 28..30 as VAZIO, while
                // an array of 35 codes keeps only the first 31.
                for (i in 0 until minOf(31, array.length())) {
                    daysList[i] = ProgramDayCode.fromCode(array.optString(i, ""))
                }
                programs += ScheduleProgramRow(
                    id = c.getString(c.getColumnIndexOrThrow("id")),
                    matricula = c.getString(c.getColumnIndexOrThrow("matricula")),
                    competencia = c.getString(c.getColumnIndexOrThrow("competencia")),
                    days = daysList,
                )
            }
        }

        val checklists = mutableMapOf<String, ChecklistMeta>()
        db.rawQuery("SELECT * FROM checklists", null).use { c ->
            while (c.moveToNext()) {
                val checkedJson = c.getString(c.getColumnIndexOrThrow("checked_json"))
                // Every key in the stored object becomes a map entry, and a value that cannot be
                // read as a boolean becomes false.
                val checkedObj = JSONObject(checkedJson)
                val checkedMap = mutableMapOf<String, Boolean>()
                checkedObj.keys().forEach { key ->
                    checkedMap[key] = checkedObj.optBoolean(key, false)
                }
                // Because key_id is the primary key, each checklist key appears once and maps to
                // exactly one ChecklistMeta.
                checklists[c.getString(c.getColumnIndexOrThrow("key_id"))] = ChecklistMeta(
                    responsavel = c.getString(c.getColumnIndexOrThrow("responsavel")),
                    data = c.getString(c.getColumnIndexOrThrow("data")),
                    observacoes = c.getString(c.getColumnIndexOrThrow("observacoes")),
                    checkedIds = checkedMap,
                )
            }
        }

        return AppDataState(
            parameters = parameters,
            employees = employees,
            programs = programs,
            checklists = checklists,
        )
    }

    /**
     * If any step throws, endTransaction runs without the success mark and rolls back every
     * change, so the tables never hold half of a state.
     */
    fun saveState(state: AppDataState) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // CONFLICT_REPLACE overwrites row 1 when it already exists, and the same call creates
            // it on the first save.
            db.insertWithOnConflict(
                "parameters",
                null,
                ContentValues().apply {
                    put("id", 1)
                    put("ano", state.parameters.ano)
                    put("mes", state.parameters.mes)
                    put("carga_semanal_min", state.parameters.cargaSemanalMin)
                    put("jornada_diaria_min", state.parameters.jornadaDiariaMin)
                    put("intervalo_min", state.parameters.intervaloMin)
                    put("setor_selecionado", state.parameters.setorSelecionado)
                },
                SQLiteDatabase.CONFLICT_REPLACE,
            )

            // sort_order keeps the list order for loadState.
            db.delete("employees", null, null)
            // db.insert returns -1 instead of throwing when SQLite rejects a row, such as a second
            // employee with an id already inserted. That row is skipped and the rest still commit.
            state.employees.forEachIndexed { index, employee ->
                db.insert(
                    "employees",
                    null,
                    ContentValues().apply {
                        put("id", employee.id)
                        put("matricula", employee.matricula)
                        put("nome", employee.nome)
                        put("setor", employee.setor)
                        put("entrada", employee.entrada)
                        // The label is what loadState passes to EmployeeStatus.fromLabel, so
                        // labels must map back to the same status.
                        put("situacao", employee.situacao.label)
                        put("data_inicial", employee.dataInicial)
                        put("data_final", employee.dataFinal)
                        put("cargo", employee.cargo)
                        put("sort_order", index)
                    },
                )
            }

            // Deleting every row before inserting means a program removed from the state also
            // disappears from the table.
            db.delete("programs", null, null)
            state.programs.forEach { row ->
                val daysJson = JSONArray().apply {
                    // The array length equals row.days.size, with no padding here, because
                    // loadState pads or trims to 31 on the way back.
                    row.days.forEach { put(it.code) }
                }
                db.insert(
                    "programs",
                    null,
                    ContentValues().apply {
                        put("id", row.id)
                        put("matricula", row.matricula)
                        put("competencia", row.competencia)
                        put("days_json", daysJson.toString())
                    },
                )
            }

            // Checklists follow the same delete-then-insert pattern, so the table ends up matching
            // state.checklists exactly.
            db.delete("checklists", null, null)
            state.checklists.forEach { (key, meta) ->
                val checkedJson = JSONObject().apply {
                    // Each checkedIds entry becomes one boolean property of the JSON object that
                    // loadState reads back key by key.
                    meta.checkedIds.forEach { (id, checked) -> put(id, checked) }
                }
                db.insert(
                    "checklists",
                    null,
                    ContentValues().apply {
                        put("key_id", key)
                        put("responsavel", meta.responsavel)
                        put("data", meta.data)
                        put("observacoes", meta.observacoes)
                        put("checked_json", checkedJson.toString())
                    },
                )
            }

            // Only this mark makes endTransaction commit, and it is reached only after every write
            // above has returned.
            db.setTransactionSuccessful()
        } finally {
            // endTransaction in finally closes the transaction on both paths: it commits when the
            // success mark was set and rolls back otherwise.
            db.endTransaction()
        }
    }
}
