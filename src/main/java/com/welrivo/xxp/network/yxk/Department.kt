package com.welrivo.xxp.network.yxk

/**
 * 院系信息
 *
 * @property departmentId 院系ID
 * @property departmentName 院系名称
 * @property schoolId 所属学校ID
 * @property schoolName 所属学校名称
 * @property majors 专业列表
 */
data class Department(
  val departmentId: Int,
  val departmentName: String,
  val schoolId: Int,
  val schoolName: String,
  val majors: List<Major>,
)
