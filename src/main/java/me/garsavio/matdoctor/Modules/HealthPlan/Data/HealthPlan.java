package me.garsavio.matdoctor.Modules.HealthPlan.Data;

import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * 健康计划：an entry of "health_program_list" (GetHealthPlanTipsOperation). Nothing reads its
 * fields yet.
 */
public class HealthPlan extends JSONableObject {
}
