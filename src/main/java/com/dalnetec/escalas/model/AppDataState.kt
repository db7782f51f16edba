/*
 * Bundles schedule parameters, employees, program rows and checklist metadata keyed by string;
 * every field defaults to empty.
 */
package com.dalnetec.escalas.model

data class AppDataState(
    val parameters: ScheduleParameters = ScheduleParameters(),
    val employees: List<Employee> = emptyList(),
    val programs: List<ScheduleProgramRow> = emptyList(),
    val checklists: Map<String, ChecklistMeta> = emptyMap(),
)
