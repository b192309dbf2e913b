package com.welrivo.xxp.network.yxk

/**
 * 专业信息
 *
 * @property majorId 专业ID
 * @property majorCode 专业代码
 * @property majorName 专业名称
 * @property majorNote 专业备注
 * @property majorDescription 专业描述
 * @property majorGradation 专业层次
 * @property majorCategoryId 专业门类ID
 * @property majorCategoryName 专业门类名称
 * @property majorYear 专业年份
 * @property majorScore 专业分数
 * @property degreeType 学位类型
 * @property tuitionFee 学费
 * @property employmentRate 就业率
 * @property languageRequirement 语言要求
 * @property employmentDirection 就业方向
 * @property mainCourses 主要课程
 * @property subjectGuide 选科指导
 * @property trainingObjectives 培养目标
 * @property trainingRequirements 培养要求
 * @property topInstitutions 全国优势特色院校
 * @property secondCode 二级专业代码
 * @property majorCategoryCode 专业类别代码
 * @property secondName 二级专业名称
 */
data class Major(
  val majorId: Int,
  val majorCode: String?,
  val majorName: String?,
  val majorNote: String?,
  val majorDescription: String?,
  val majorGradation: String?,
  val majorCategoryId: Int?,
  val majorCategoryName: String?,
  val majorYear: Int?,
  val majorScore: Int?,
  val degreeType: String?,
  val tuitionFee: Double?,
  val employmentRate: Float?,
  val languageRequirement: String?,
  val employmentDirection: String?,
  val mainCourses: String?,
  val subjectGuide: String?,
  val trainingObjectives: String?,
  val trainingRequirements: String?,
  val topInstitutions: String?,
  val secondCode: String?,
  val majorCategoryCode: String?,
  val secondName: String?,
)
