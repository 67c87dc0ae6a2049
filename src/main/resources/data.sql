-- 所有账号的密码都是123456
insert into ibps_oauth_client values ('ibps-web', 'ibps-web-secret', 'IBPS门户', 'sso', 'code,password,client');
insert into ibps_oauth_client values ('ibps-service', 'ibps-service-secret', '后台服务', 'sso', 'client');

insert into ibps_party_user(user_id, account, password, fullname, is_super, status, expire_time, pwd_expire_time, wc_account) values
('1', 'admin', '8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92', '超级管理员', true, 'actived', null, null, null),
('2', 'zhangsan', '8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92', '张三', false, 'actived', null, null, null),
('3', 'lisi', '8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92', '李四', false, 'actived', null, null, null),
('4', 'wangwu', '8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92', '王五', false, 'actived', null, null, 'WangWu'),
('11', 'locked', '8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92', '已锁定', false, 'locked', null, null, null),
('12', 'disabled', '8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92', '已禁用', false, 'disabled', null, null, null),
('13', 'inactive', '8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92', '未激活', false, 'inactive', null, null, null),
('14', 'expired', '8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92', '账号过期', false, 'actived', '2020-01-01 00:00:00', null, null),
('15', 'pwdexpired', '8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92', '密码过期', false, 'actived', null, '2020-01-01 00:00:00', null);

insert into ibps_party_org values ('o1', '研发部');
insert into ibps_party_employee values ('2', '张三', 'o1', 'p1,p2');
insert into ibps_party_position values ('p1', '开发工程师'), ('p2', '项目经理');
insert into ibps_party_emp_pos values ('2', 'p1', 'Y'), ('2', 'p2', 'N');
insert into ibps_party_role values ('r1', '系统管理员', 'admin'), ('r2', '普通用户', 'user');
insert into ibps_party_user_role values ('1', 'r1'), ('2', 'r2');

insert into ibps_reg_data values ('reg1', '13800138000', '注册用户', '8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92');

insert into ibps_tenant values ('t1', '租户一', 'passed'), ('t2', '租户二', 'passed'), ('t3', '待审租户', 'pending');
insert into ibps_tenant_user values ('t1', 'admin', 'Y', 'Y'), ('t1', 'zhangsan', 'N', 'Y'), ('t2', 'zhangsan', 'N', 'N');
