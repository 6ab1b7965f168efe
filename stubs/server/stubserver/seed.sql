-- Stand-in for the company's ERP web API (and the maker's licence-server endpoints) used by the
-- app's tests and runs: its seed data. VALCO is the generic company (the main one for tests),
-- WARA one of the companies with their own branches in the app.

INSERT INTO company VALUES
 ('VALCO', 'شركة فالكو للتجارة', 'Valco Trading', TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE,
  'logo/valco.png', '0112345678', 'https://www.linkedin.com/company/valco', 'https://www.facebook.com/valco', 'https://www.valco.example', 32),
 ('WARA', 'شركة وارة للأغذية', 'Wara Foods', TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE,
  'logo/wara.png', '0138765432', 'https://www.linkedin.com/company/wara', 'https://www.facebook.com/wara', 'https://www.wara.example', 32);

INSERT INTO users VALUES
 ('VALCO', 'admin', '1234', 'مدير النظام', 'admin@valco.example', '0500000001', 200, 'users/admin.png', TRUE, NULL, '', NULL),
 ('VALCO', 'sales1', '1111', 'مندوب المبيعات الأول', 'sales1@valco.example', '0500000002', 50, '', FALSE, NULL, '6.8', TIMESTAMP '2025-01-10 09:30:00'),
 ('WARA', 'wara1', '1234', 'مشرف وارة', 'wara1@wara.example', '0550000001', 150, '', TRUE, NULL, '', NULL);

INSERT INTO user_location (company, userid, longitude, latitude, trdt) VALUES
 ('VALCO', 'admin', 46.6752957, 24.7135517, TIMESTAMP '2025-01-10 08:00:00'),
 ('VALCO', 'admin', 46.6880000, 24.7200000, TIMESTAMP '2025-01-10 11:15:00'),
 ('VALCO', 'sales1', 39.1925048, 21.4858110, TIMESTAMP '2025-01-10 10:05:00');

INSERT INTO notif VALUES
 ('VALCO', 1, 'admin', 'اجتماع المبيعات', 'اجتماع فريق المبيعات يوم الأحد الساعة العاشرة صباحا', '2025-01-09 14:00', FALSE),
 ('VALCO', 2, 'admin', 'تحديث الأسعار', 'تم تحديث أسعار منتجات الألبان', '2025-01-08 09:00', TRUE),
 ('VALCO', 3, 'sales1', 'زيارة جديدة', 'تمت إضافة زيارة جديدة لعميل شركة الأمل', '2025-01-09 16:30', FALSE);

INSERT INTO loc VALUES
 ('VALCO', '1', 'الفرع الرئيسي'), ('VALCO', '2', 'فرع جدة'),
 ('WARA', '1', 'فرع الرياض'), ('WARA', '2', 'فرع الدمام');

INSERT INTO user_loc VALUES
 ('VALCO', 'admin', '1'), ('VALCO', 'admin', '2'), ('VALCO', 'sales1', '1'),
 ('WARA', 'wara1', '1'), ('WARA', 'wara1', '2');

INSERT INTO trty VALUES
 ('VALCO', '11', 'فاتورة مبيعات نقدية', 'Cash sales invoice', 102, '12'),
 ('VALCO', '12', 'فاتورة مبيعات آجلة', 'Credit sales invoice', 102, '12'),
 ('VALCO', '21', 'فاتورة مشتريات', 'Purchase invoice', 2, '22'),
 ('VALCO', '51', 'مرتجع مبيعات', 'Sales return', 5, '12'),
 ('WARA', '11', 'فاتورة مبيعات', 'Sales invoice', 102, '12'),
 ('WARA', '21', 'فاتورة مشتريات', 'Purchase invoice', 2, '22'),
 ('WARA', '51', 'مرتجع مبيعات', 'Sales return', 5, '12');

INSERT INTO acc VALUES
 ('VALCO', '120001', 'مؤسسة النور التجارية', '12', '1', FALSE),
 ('VALCO', '120002', 'شركة الأمل', '12', '1', FALSE),
 ('VALCO', '120003', 'بقالة الريان', '12', '2', FALSE),
 ('VALCO', '220001', 'مصنع الخليج للأغذية', '22', '1', FALSE),
 ('VALCO', '220002', 'مؤسسة التوريدات الحديثة', '22', '', FALSE),
 ('VALCO', '110001', 'الصندوق الرئيسي', '11', '1', TRUE),
 ('VALCO', '110002', 'صندوق فرع جدة', '11', '2', TRUE),
 ('VALCO', '510001', 'مصروفات نقل', '51', '', FALSE),
 ('WARA', '120001', 'مطعم الوادي', '12', '1', FALSE),
 ('WARA', '120002', 'سوق الشرقية المركزي', '12', '2', FALSE),
 ('WARA', '220001', 'مزارع القصيم', '22', '', FALSE),
 ('WARA', '110001', 'صندوق وارة الرئيسي', '11', '', TRUE);

INSERT INTO sums VALUES
 ('VALCO', '120001', '1', 'المركز الرئيسي'), ('VALCO', '120001', '2', 'فرع العليا'),
 ('VALCO', '120002', '1', 'المركز الرئيسي'), ('VALCO', '120003', '1', 'المحل'),
 ('VALCO', '220001', '1', 'المصنع'),
 ('WARA', '120001', '1', 'فرع الملز'), ('WARA', '120001', '2', 'فرع النسيم'),
 ('WARA', '120002', '1', 'المركز الرئيسي'), ('WARA', '220001', '1', 'المزرعة');

INSERT INTO cst VALUES
 ('VALCO', '1', 'المراعي'), ('VALCO', '2', 'نادك'), ('VALCO', '3', 'عام'),
 ('WARA', '1', 'وارة'), ('WARA', '2', 'عام');

INSERT INTO prc_degree VALUES
 ('VALCO', '1', 'جملة'), ('VALCO', '2', 'تجزئة'), ('VALCO', '3', 'نصف جملة'),
 ('WARA', '1', 'جملة'), ('WARA', '2', 'تجزئة');

INSERT INTO itm_grp VALUES
 ('VALCO', '1', 'مواد غذائية', ''), ('VALCO', '2', 'منظفات', ''),
 ('VALCO', '11', 'ألبان', '1'), ('VALCO', '12', 'عصائر', '1'), ('VALCO', '21', 'منظفات منزلية', '2'),
 ('WARA', '1', 'لحوم ودواجن', ''), ('WARA', '11', 'دواجن', '1'), ('WARA', '12', 'لحوم', '1');

INSERT INTO pk VALUES
 ('VALCO', '1', 'حبة'), ('VALCO', '2', 'كرتون'), ('VALCO', '3', 'كيلو'),
 ('WARA', '1', 'حبة'), ('WARA', '2', 'كرتون'), ('WARA', '3', 'كيلو');

INSERT INTO supplier VALUES
 ('VALCO', '1', 'شركة المراعي'), ('VALCO', '2', 'شركة نادك'), ('VALCO', '3', 'مصنع الخليج للأغذية'),
 ('WARA', '1', 'مزارع القصيم');

INSERT INTO item VALUES
 ('VALCO', '1001', 'حليب طازج 1 لتر', '11', '1', '1', 5.5, 10),
 ('VALCO', '1002', 'لبن 1 لتر', '11', '2', '2', 4, 12),
 ('VALCO', '1003', 'عصير برتقال 1 لتر', '12', '1', '1', 7, 15),
 ('VALCO', '2001', 'مسحوق غسيل 3 كجم', '21', '3', '3', 18, 20),
 ('WARA', '3001', 'دجاج طازج', '11', '1', '1', 16, 8),
 ('WARA', '3002', 'لحم غنم', '12', '1', '1', 45, 10);

INSERT INTO item_pk VALUES
 ('VALCO', '1001', '1', 1, TRUE), ('VALCO', '1001', '2', 12, FALSE),
 ('VALCO', '1002', '1', 1, TRUE), ('VALCO', '1002', '2', 12, FALSE),
 ('VALCO', '1003', '1', 1, TRUE), ('VALCO', '1003', '2', 6, FALSE),
 ('VALCO', '2001', '1', 1, TRUE),
 ('WARA', '3001', '3', 1, TRUE), ('WARA', '3001', '2', 10, FALSE),
 ('WARA', '3002', '3', 1, TRUE);

INSERT INTO price VALUES
 ('VALCO', '1001', '1', '1', 0, 5.5), ('VALCO', '1001', '1', '1', 100, 5),
 ('VALCO', '1001', '1', '2', 0, 6), ('VALCO', '1001', '2', '1', 0, 60), ('VALCO', '1001', '2', '2', 0, 66),
 ('VALCO', '1002', '1', '1', 0, 4), ('VALCO', '1002', '2', '1', 0, 45),
 ('VALCO', '1003', '1', '1', 0, 7), ('VALCO', '1003', '1', '2', 0, 7.5), ('VALCO', '1003', '2', '1', 0, 40),
 ('VALCO', '2001', '1', '1', 0, 18),
 ('WARA', '3001', '3', '1', 0, 16), ('WARA', '3001', '3', '2', 0, 18), ('WARA', '3001', '2', '1', 0, 155),
 ('WARA', '3002', '3', '1', 0, 45);

INSERT INTO disc VALUES
 ('VALCO', '1001', '120001', 5), ('VALCO', '1003', '', 2), ('WARA', '3001', '120001', 3);

INSERT INTO barcode VALUES
 ('VALCO', '6281000000011', '1001'), ('VALCO', '6281000000028', '1002'), ('VALCO', '6281000000035', '1003'),
 ('WARA', '6289000000017', '3001');

INSERT INTO batch VALUES
 ('VALCO', '1', '1001', '2026-03-31', 'B1001', 120), ('VALCO', '1', '1001', '2026-06-30', 'B1002', 80),
 ('VALCO', '1', '1002', '2026-02-28', 'B2001', 50), ('VALCO', '1', '1003', '2026-01-31', 'B3001', 0),
 ('VALCO', '1', '2001', '2027-12-31', 'B4001', 30), ('VALCO', '2', '1001', '2026-03-31', 'B1001', 40),
 ('WARA', '1', '3001', '2025-12-31', 'W1001', 200), ('WARA', '2', '3001', '2025-12-31', 'W1001', 90),
 ('WARA', '1', '3002', '2025-12-20', 'W2001', 60);

INSERT INTO rep VALUES
 ('VALCO', '1', 'أحمد علي'), ('VALCO', '2', 'خالد سعيد'), ('WARA', '1', 'فهد ناصر');

INSERT INTO cur VALUES
 ('VALCO', '1', 'ريال سعودي'), ('VALCO', '2', 'دولار أمريكي'), ('WARA', '1', 'ريال سعودي');

INSERT INTO acc_trty VALUES
 ('VALCO', '0', 'سند قبض نقدي'), ('VALCO', '1', 'سند قبض شيك'),
 ('WARA', '0', 'سند قبض نقدي'), ('WARA', '1', 'سند قبض شيك');

INSERT INTO aztrh VALUES
 ('VALCO', '1', '11', 1, DATE '2025-01-10', '120001', '1', 'فاتورة افتتاحية', '', 'admin', '1'),
 ('VALCO', '1', '12', 1, DATE '2025-01-11', '120002', '1', '', '', 'sales1', '0'),
 ('VALCO', '1', '21', 1, DATE '2025-01-05', '220001', '1', 'توريد منظفات', '', 'admin', '0'),
 ('VALCO', '1', '51', 1, DATE '2025-01-12', '120001', '1', 'مرتجع تالف', '1', 'admin', '0'),
 ('WARA', '1', '11', 1, DATE '2025-01-10', '120001', '1', '', '', 'wara1', '0');

INSERT INTO aztrd VALUES
 ('VALCO', '1', '11', 1, 1, '1001', '11', '0', '1', '2026-03-31', 10, 10, '1', 5.5, 5.5, 0, 55, '1', '', '120001', 'admin'),
 ('VALCO', '1', '11', 1, 2, '1003', '12', '0', '1', '2026-01-31', 5, 5, '1', 7, 7, 0.7, 34.3, '1', 'خصم 2 بالمئة', '120001', 'admin'),
 ('VALCO', '1', '12', 1, 1, '1002', '11', '0', '2', '2026-02-28', 3, 3, '1', 4, 4, 0, 12, '1', '', '120002', 'sales1'),
 ('VALCO', '1', '21', 1, 1, '2001', '21', '0', '3', '2027-12-31', 20, 20, '1', 18, 18, 0, 360, '1', '', '220001', 'admin'),
 ('VALCO', '1', '51', 1, 1, '1001', '11', '0', '1', '2026-03-31', 2, 2, '1', 5.5, 5.5, 0, 11, '1', '', '120001', 'admin'),
 ('WARA', '1', '11', 1, 1, '3001', '11', '0', '1', '2025-12-31', 25, 2.5, '2', 16, 155, 0, 400, '1', '', '120001', 'wara1');

INSERT INTO acctrh VALUES
 ('VALCO', 1, '0', DATE '2025-01-10', '110001', 'AZ', '', ''),
 ('VALCO', 2, '1', DATE '2025-01-11', '110001', 'AZ', 'البنك الأهلي', '100200');

INSERT INTO acctrd VALUES
 ('VALCO', 1, 1, '0', 'دفعة من الحساب', 500, '120001', '1', '1', 500, 1),
 ('VALCO', 1, 2, '0', 'دفعة ثانية', 250, '120003', '2', '1', 250, 1),
 ('VALCO', 2, 1, '1', 'شيك رقم 100200', 750, '120002', '1', '1', 750, 1);

INSERT INTO task VALUES
 ('VALCO', 1, 'تحصيل دفعة من مؤسسة النور', 'Collect a payment', '0', DATE '2025-01-10', DATE '2025-01-15', '0', 'قبل نهاية الأسبوع', '120001', '1', '1', 'admin', 'admin'),
 ('VALCO', 2, 'زيارة شركة الأمل', 'Visit Al Amal', '1', DATE '2025-01-11', DATE '2025-01-11', '1', 'عرض المنتجات الجديدة', '120002', '1', '1', 'admin', 'admin'),
 ('VALCO', 3, 'جرد ثلاجة العميل', 'Stock count', '0', DATE '2025-01-12', DATE '2025-01-13', '0', '', '120003', '1', '1', 'admin', 'sales1'),
 ('WARA', 1, 'زيارة مطعم الوادي', 'Visit Al Wadi', '1', DATE '2025-01-10', DATE '2025-01-10', '0', '', '120001', '1', '1', 'wara1', 'wara1');

INSERT INTO task_d VALUES
 ('VALCO', 1, 1, TIMESTAMP '2025-01-11 10:00:00', 'تم التواصل مع المحاسب', 'admin'),
 ('VALCO', 2, 1, TIMESTAMP '2025-01-11 11:00:00', 'وصلت إلى العميل', 'admin'),
 ('VALCO', 2, 2, TIMESTAMP '2025-01-11 11:45:00', 'تم عرض المنتجات وطلب عينة', 'admin');

INSERT INTO visit_photo VALUES
 ('VALCO', 2, 1, 'visits/valco_2_1.png', TIMESTAMP '2025-01-11 11:30:00', 'واجهة المحل');
