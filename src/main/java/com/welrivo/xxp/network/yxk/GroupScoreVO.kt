package com.welrivo.xxp.network.yxk

/**
 * 专业分组VO
 *
 * @property groupId 组ID
 * @property groupCode 组代码
 * @property minScore 最低分
 * @property averageScore 平均分
 * @property maxScore 最高分
 * @property majors 专业分数视图对象列表
 */
data class GroupScoreVO(
  val groupId: Int,
  val groupCode: String,
  val minScore: Int?,
  val averageScore: Int?,
  val maxScore: Int?,
  val majors: List<MajorScoreVO>,
)
